// Stand-in for the Tealium SDK's consent manager (com.tealium:kotlin-core), which no registry
// serves: it holds the user's consent status.
package com.tealium.core.consent

class ConsentManager {
    @Volatile
    var userConsentStatus: ConsentStatus = ConsentStatus.UNKNOWN
}
