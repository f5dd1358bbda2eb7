package de.talvovio.meincongstar.shared.util

import com.google.android.gms.common.GoogleApiAvailability
import javax.inject.Inject
import javax.inject.Singleton

/** Hands out Play services' availability check, so that it can be replaced where needed. */
@Singleton
class GoogleApiAvailabilityProvider @Inject constructor() {
    fun get(): GoogleApiAvailability = GoogleApiAvailability.getInstance()
}
