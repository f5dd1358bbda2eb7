package de.talvovio.meincongstar.prompts.rating

import android.content.Context
import de.talvovio.injection.ApplicationScope
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Decides when to ask the user to rate the app in the store: after a completed purchase, until
 * the user has rated or declined. Skipping the question asks again after the next purchase.
 */
@ApplicationScope
@Singleton
class ProposeRatingModel @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences("propose_rating", Context.MODE_PRIVATE)

    fun shouldProposeRating(): Boolean =
        preferences.getBoolean(PURCHASE_COMPLETED, false) && !preferences.getBoolean(DECIDED, false)

    fun onPurchaseCompleted() = preferences.edit().putBoolean(PURCHASE_COMPLETED, true).apply()

    fun onRatingSkipped() = preferences.edit().putBoolean(PURCHASE_COMPLETED, false).apply()

    fun onRatingCancelled() = decided()

    fun onRated() = decided()

    private fun decided() = preferences.edit().putBoolean(DECIDED, true).putBoolean(PURCHASE_COMPLETED, false).apply()

    companion object {
        private const val PURCHASE_COMPLETED = "purchase_completed"
        private const val DECIDED = "decided"
    }
}
