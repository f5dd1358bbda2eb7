// Stand-in for the Tealium SDK's environments (com.tealium:kotlin-core), which no registry serves.
package com.tealium.core

enum class Environment {
    DEV, QA, PROD
}
