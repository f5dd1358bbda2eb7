// Stand-in for the Tealium SDK's data layer lifetimes (com.tealium:kotlin-core), which no registry
// serves.
package com.tealium.core.persistence

enum class Expiry {
    SESSION, FOREVER
}
