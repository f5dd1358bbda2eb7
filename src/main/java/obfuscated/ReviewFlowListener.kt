package obfuscated

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import de.talvovio.meincongstar.core.dialog.dialogs.PlayStoreRatingDialog
import de.talvovio.meincongstar.features.dashboard.DashboardScreen

/**
 * Continues the rating prompt once the store answered the [request]: with a review flow, the store
 * shows its rating over the dashboard; either way the dialog stops showing when done.
 */
class ReviewFlowListener(
    private val request: Task<ReviewInfo>,
    private val dialog: PlayStoreRatingDialog,
    private val reviewManager: ReviewManager,
    private val screen: DashboardScreen,
) : OnCompleteListener<ReviewInfo> {

    override fun onComplete(task: Task<ReviewInfo>) {
        if (!request.isSuccessful) {
            AppLogger.warn(request.exception, "The store offers no rating")
            dialog.showing.value = false
            return
        }
        reviewManager.launchReviewFlow(screen.activity, request.result).addOnCompleteListener {
            dialog.shown = true
            dialog.showing.value = false
        }
    }
}
