// Stand-in for the Tealium SDK's instance configuration (com.tealium:kotlin-core), which no
// registry serves: the account, profile and environment an instance reports to.
package com.tealium.core

import android.app.Application

class TealiumConfig(
    val application: Application,
    val accountName: String,
    val profileName: String,
    val environment: Environment,
)
