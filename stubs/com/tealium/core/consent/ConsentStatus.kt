// Stand-in for the Tealium SDK's consent states (com.tealium:kotlin-core), which no registry
// serves.
package com.tealium.core.consent

enum class ConsentStatus(val consented: Boolean) {
    UNKNOWN(false), CONSENTED(true), NOT_CONSENTED(false)
}
