/*
 * Builds the feedback page from a data-bound layout and turns the view model's send event into an
 * email intent. The binding and the launcher are lateinit and are set only in onCreate, so
 * Content, the toolbar getter and sendEmail need onCreate to have run first. The user types into
 * the view model's message field through the binding. The view model then emits
 * NavigateToMainClient, and sendEmail reads the address, subject and message from the view model,
 * builds an HTML body and launches a mail app.
 */
package de.talvovio.meincongstar.features.feedback

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.Intent.ACTION_SENDTO
import android.content.Intent.EXTRA_EMAIL
import android.content.Intent.EXTRA_SUBJECT
import android.content.Intent.EXTRA_TEXT
import android.net.Uri
import android.os.Build.MANUFACTURER
import android.os.Build.MODEL
import android.os.Build.VERSION
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.shared.util.HtmlHelper
import de.talvovio.penny.R
import obfuscated.AppLogger
import obfuscated.FeedbackBinding
import obfuscated.ConfigProvider
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState

class FeedbackScreen(arguments: Bundle) : BaseScreen(arguments) {

    val viewModel by viewModels<FeedbackViewModel>()
    lateinit var binding: FeedbackBinding

    lateinit var activityResultLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(context: ComponentActivity, lifecycle: ScreenLifecycleOwner, savedState: ScreenState) {
        super.onCreate(context, lifecycle, savedState)

        // The lifecycle owner lets the layout's LiveData bindings update while the screen is
        // alive. The assigned view model is what the layout expressions read and write.
        binding = FeedbackBinding.inflate(inflater).apply {
            lifecycleOwner = lifecycle
            viewModel = this@FeedbackScreen.viewModel
        }

        // The observer is tied to the screen lifecycle, so events reach sendEmail only while that
        // lifecycle is active.
        viewModel.events.observe(lifecycle) { event ->
            when (event) {
                is FeedbackViewModel.Event.NavigateToMainClient -> {
                    sendEmail(event.contractNumber, event.firstName, event.lastName)
                }
            }
        }

        // The launcher is registered here, during creation, because sendEmail relies on it. Its
        // result callback does nothing.
        activityResultLauncher = registerActivityResult(ActivityResultContracts.StartActivityForResult()) {
        }
    }

    @Composable
    override fun Content() {
        LegacyView(binding.root)
    }

    private fun sendEmail(contractNumber: String, firstName: String, lastName: String) {
        val email = Intent(ACTION_SENDTO)
        // With ACTION_SENDTO, this data URI decides which apps can handle the intent.
        email.data = Uri.parse(viewModel.mailTo)
        email.putExtra(EXTRA_EMAIL, arrayOf(viewModel.emailAddress))
        email.putExtra(EXTRA_SUBJECT, viewModel.subject)
        // The body is written as HTML with the typed message first, then fixed texts, the
        // customer's name, the contract number, the app version, and the device manufacturer,
        // model and OS release. It goes through HtmlHelper.fromHtml with the activity, and only
        // the toString of that result is put in EXTRA_TEXT.
        email.putExtra(
            EXTRA_TEXT, HtmlHelper.fromHtml(
                """
            <p>
            ${viewModel.messageInput.value}
            </p>
            ${viewModel.resources.getString(R.string.feedback_additional_info_1)}
            <br />
            <br />
            ${viewModel.resources.getString(R.string.feedback_additional_info_2, firstName, lastName)}
            <br />
            <br />
            ${viewModel.resources.getString(R.string.feedback_additional_info_3)}
            <br />
            <br />
            ${viewModel.resources.getString(R.string.feedback_text_personal_data_notice)}
            <br />
            <br />
            ${viewModel.resources.getString(R.string.feedback_text_contract_number, contractNumber)}
            <br />
            ${viewModel.resources.getString(R.string.feedback_text_app_version, ConfigProvider.getConfig().versionName)}
            <p>
            <b>${viewModel.resources.getString(R.string.feedback_text_device_information)}</b>
            <br />
            ${viewModel.resources.getString(R.string.feedback_text_manufacturer, MANUFACTURER)}
            <br />
            ${viewModel.resources.getString(R.string.feedback_text_device_model, MODEL)}
            <br />
            ${viewModel.resources.getString(R.string.feedback_text_os_version, VERSION.RELEASE)}
            </p>
        """.trimIndent(), activity
            ).toString()
        )
        // If no app can handle the intent, launch throws. The exception is logged, and the user
        // gets no other response.
        try {
            activityResultLauncher.launch(email)
        } catch (e: ActivityNotFoundException) {
            AppLogger.error(e, "No email app installed.")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item is treated as the back button, and the screen reports it as handled.
        navController.popBackStack()
        return true
    }

    override fun onResume() {
        // This view is tracked on every resume, not just the first time the screen opens.
        tracking.trackView(Tracking.ViewEvent(listOf("hilfe-und-service", "feedback")))
    }

    override val toolbarTitle: String
        get() = viewModel.title

    override val toolbar: Toolbar?
        get() = binding.feedbackToolbar
}
