/*
 * Shows the Play in-app review flow rather than an Airship message, gated by a condition flow
 * built from the play-store-rating condition. When shown is false, showDialog marks the dialog as
 * showing and then requests a review flow asynchronously.
 */
package de.talvovio.meincongstar.core.dialog.dialogs

import com.google.android.play.core.review.ReviewManager
import de.talvovio.injection.resolve
import de.talvovio.meincongstar.features.dashboard.DashboardScreen
import obfuscated.ConditionFlow
import de.talvovio.injection.Injector as Container
import obfuscated.DialogBase
import obfuscated.ReviewFlowListener

class PlayStoreRatingDialog : DialogBase() {

    /**
     * Whether or not the dialog has been shown before.
     */
    var shown = false

    override fun showDialog(
        screen: DashboardScreen
    ) {

        if (shown) {
            return
        }
        showing.value = true

        val reviewManager = screen.injector.resolve<ReviewManager>()
        // The request completes later, and the listener then receives the request, this dialog,
        // the manager and the screen.
        val request = reviewManager.requestReviewFlow()
        request.addOnCompleteListener(
            ReviewFlowListener(request, this, reviewManager, screen)
        )
    }

    companion object {
        fun getCondition(injector: Container) = ConditionFlow(
            condition = playStoreRatingCondition(injector)
        )
    }
}
