// Stand-in for Play In-App Updates' update types (com.google.android.play:app-update), which no
// reachable registry serves.
package com.google.android.play.core.install.model

object AppUpdateType {
    const val IMMEDIATE = 1
}
