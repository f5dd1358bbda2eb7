// Stand-in for Play In-App Updates' availability codes (com.google.android.play:app-update), which
// no reachable registry serves.
package com.google.android.play.core.install.model

object UpdateAvailability {
    const val UPDATE_NOT_AVAILABLE = 1
    const val UPDATE_AVAILABLE = 2
}
