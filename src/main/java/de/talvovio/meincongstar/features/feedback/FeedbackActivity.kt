/*
 * Runs a feedback screen whose content and state live in FeedbackViewModel, which is bound to the
 * layout in onCreate. When the view model emits a SendEmailEvent, the activity builds an
 * ACTION_SENDTO intent from the view model's mail URI, recipient, subject and body, and starts it
 * for a result. Any returned result then opens the dashboard and finishes this screen. Back
 * presses and toolbar taps reset the sending flag before leaving. Each resume tracks the view for
 * the current feedback type.
 */
package de.talvovio.meincongstar.features.feedback

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import de.talvovio.meincongstar.databinding.FeedbackBinding
import de.talvovio.meincongstar.features.feedback.legacy.FeedbackViewModel
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.features.main.DashboardActivity
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedViews
import de.talvovio.meincongstar.shared.util.FeedbackTextBuilder
import de.talvovio.penny.R
import androidx.databinding.DataBindingUtil
import timber.log.Timber

private const val REQUEST_CODE_FEEDBACK_ACTIVITY = 1

class FeedbackActivity : BaseActivity() {

    /**
     * Scoped to this activity through viewModels, so the same instance outlives configuration
     * changes.
     */
    val viewModel by viewModels<FeedbackViewModel>()

    /**
     * Tracks the screen depending on the [FeedbackType].
     */
    private fun trackScreen() {
        // Feedback types other than IDEA and PROBLEM track nothing.
        when (viewModel.type) {
            FeedbackType.IDEA -> trackView(LegacyTrackedViews.REPORT_IDEA_VIEW)
            FeedbackType.PROBLEM -> trackView(LegacyTrackedViews.REPORT_ISSUE_VIEW)
            else -> Unit
        }
    }

    /**
     * Opens the dashboard after finishing the feedback.
     */
    fun openDashboard() {
        val intent = Intent(this, DashboardActivity::class.java).apply {
            // CLEAR_TOP closes the activities above an existing dashboard in the task, and finish
            // then removes this screen as well.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        startActivity(intent)
        finish()
    }

    /**
     * Sends the feedback email.
     */
    fun sendFeedbackEmail(contractNumber: String) {
        // ACTION_SENDTO with the view model's URI limits the chooser to apps that handle that URI.
        // EXTRA_EMAIL must be a string array, even for one recipient.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(viewModel.mailUri))
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>(viewModel.recipient))
        intent.putExtra(Intent.EXTRA_SUBJECT, viewModel.subject)
        intent.putExtra(
            Intent.EXTRA_TEXT,
            FeedbackTextBuilder.build(viewModel.body(contractNumber), this).toString()
        )
        try {
            startActivityForResult(intent, REQUEST_CODE_FEEDBACK_ACTIVITY)
        } catch (e: ActivityNotFoundException) {
            // With no app to handle the intent, the error is only logged: the screen stays open
            // and the dashboard is not opened.
            Timber.e(e, "No email app installed.")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The result code is ignored, so the dashboard opens whether the mail was sent or
            // cancelled.
            REQUEST_CODE_FEEDBACK_ACTIVITY -> {
                // No matter if result is OK
                openDashboard()
            }
        }
    }

    override fun onBackPressed() {
        // The sending flag is reset before the default back handling leaves the screen.
        viewModel.setSending(false)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = DataBindingUtil.setContentView<FeedbackBinding>(this, R.layout.feedback).apply {
            // A lifecycle owner lets LiveData expressions in the layout update the views.
            lifecycleOwner = this@FeedbackActivity
            viewModel = this@FeedbackActivity.viewModel
        }
        initToolbar(
            binding.toolbar,
            viewModel.toolbarTitle
        )

        // Events are observed with this activity's lifecycle, so they are delivered only while it
        // is started.
        viewModel.events.observe(this, Observer { event ->
            when (event) {
                is FeedbackViewModel.UiEvent.SendEmailEvent -> sendFeedbackEmail(event.contractNumber)
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item, not only home, resets sending and closes the screen.
        viewModel.setSending(false)
        finish()
        return true
    }

    override fun onResume() {
        super.onResume()
        // Placed in onResume, so the view is tracked again each time the screen returns to the
        // foreground.
        trackScreen()
    }
}
