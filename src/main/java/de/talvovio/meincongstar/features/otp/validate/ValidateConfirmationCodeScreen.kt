/*
 * Drives a confirmation-code entry screen: it renders a header and a content composable, relays
 * one-shot events from its own view model, and feeds codes from SMS Retriever broadcasts back into
 * that view model. On creation it subscribes to the view model's action flow, starts SMS retrieval
 * and registers a receiver whose callback dispatches CodeChanged actions. A successful validation
 * is written to a second view model, looked up by a key taken from the screen arguments. The
 * screen cannot be left with back navigation.
 */
package de.talvovio.meincongstar.features.otp.validate

import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.autofill.AutofillManager

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.core.content.ContextCompat

import com.google.android.gms.auth.api.phone.SmsRetriever

import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.penny.R

import de.talvovio.meincongstar.shared.util.TalvovioToast
import obfuscated.OtpResult as ConfirmationCodeResult
import javax.inject.Inject
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState
import obfuscated.OtpResultViewModel as SharedViewModel
import obfuscated.SmsReceiver
import obfuscated.SmsRetrieval

class ValidateConfirmationCodeScreen(arguments: Bundle) : BaseScreen(arguments) {

    @Inject
    lateinit var smsRetrieval: SmsRetrieval

    @Inject
    lateinit var talvovioToast: TalvovioToast

    /**
     * Per-screen view model that holds the code state and emits the events handled in onCreate.
     */
    private val viewModel: ValidateConfirmationCodeViewModel by viewModels()

    /**
     * Keyed by the string stored under CONFIRMATION_CODE_SHARED_VIEW_MODEL_KEY, so the success
     * result lands in the instance tied to that key.
     */
    private val sharedViewModel: SharedViewModel by viewModels(
        arguments.getString(CONFIRMATION_CODE_SHARED_VIEW_MODEL_KEY)
    )

    /**
     * Null until onCreate builds it; kept so the same instance can later be passed to
     * unregisterReceiver.
     */
    private var smsReceiver: SmsReceiver? = null

    override fun isBackNavigable(): Boolean = false

    override fun onShow() {
        smsReceiver?.let { smsReceiver ->
            activity.unregisterReceiver(smsReceiver)
        }
    }

    override fun onHide() {
        setSecureWindow(true)
    }

    override fun onResume() {
        setSecureWindow(false)

        val viewModel = this@ValidateConfirmationCodeScreen.viewModel
        viewModel.trackViewEvent()
        viewModel.onResume()

        // Disable Android 8.0 (Oreo) autofill.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.getSystemService(activity, AutofillManager::class.java)?.disableAutofillServices()
        }
    }

    override fun onCreate(activity: ComponentActivity, owner: ScreenLifecycleOwner, state: ScreenState) {
        super.onCreate(activity, owner, state)
        val viewModel = this@ValidateConfirmationCodeScreen.viewModel

        // Each branch falls through to consumeActionEvent, so the view model is told after every
        // event, None included, that it was handled.
        viewModel.actionFlow.observeWithLifecycle(owner) { event ->
            when (event) {
                is ValidateConfirmationCodeViewModel.Event.Success -> {
                    // The custom arguments bundle is copied from this screen's own arguments into
                    // the result; getBundle yields null when the caller supplied none.
                    sharedViewModel.result.value = ConfirmationCodeResult(
                        event.result,
                        arguments.getBundle(CONFIRMATION_CODE_CUSTOM_ARGUMENTS)
                    )
                }

                is ValidateConfirmationCodeViewModel.Event.ShowClipboardToast -> {
                    talvovioToast.show(
                        this.activity,
                        getString(R.string.validate_confirmation_code_read_from_clipboard),
                        0
                    )
                }

                ValidateConfirmationCodeViewModel.Event.NavigateUp -> {
                    navController.popBackStack()
                }

                ValidateConfirmationCodeViewModel.Event.None -> { /*noop*/
                }
            }
            viewModel.consumeActionEvent()
        }

        // Retrieval is started before the receiver is registered, so the receiver exists by the
        // time SMS_RETRIEVED_ACTION broadcasts can arrive.
        smsRetrieval.startRetriever(this.activity)
        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // The value the receiver reports is fed to the view model as a CodeChanged action, and it
        // runs on the main looper given to both registration paths.
        smsReceiver = SmsReceiver {
            viewModel.handleAction(ConfirmationCodeAction.CodeChanged(it))
        }
        // From API 33 a runtime receiver must declare whether it is exported; it is exported
        // because the broadcast comes from another process, and SmsRetriever.SEND_PERMISSION
        // limits who may send it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(
                /* context = */ this.activity,
                /* receiver = */ smsReceiver!!,
                /* filter = */ intentFilter,
                /* broadcastPermission = */ SmsRetriever.SEND_PERMISSION,
                /* scheduler = */ Handler(Looper.getMainLooper()),
                /* flags = */ ContextCompat.RECEIVER_EXPORTED
            )
        } else {
            this.activity.registerReceiver(
                /* receiver = */ smsReceiver!!,
                /* filter = */ intentFilter,
                /* broadcastPermission = */ SmsRetriever.SEND_PERMISSION,
                /* scheduler = */ Handler(Looper.getMainLooper())
            )
        }
    }

    @Composable
    override fun TopBarView() {
        ValidateConfirmationCodeHeader()
    }

    @Composable
    override fun Content() {
        ValidateConfirmationCodeView()
    }

    companion object {
        /**
         * Argument keys read by this class: the first names the shared view model, the second a
         * bundle passed back inside the success result.
         */
        const val CONFIRMATION_CODE_SHARED_VIEW_MODEL_KEY = "confirmation code shared view model key"
        const val CONFIRMATION_CODE_CUSTOM_ARGUMENTS = "confirmation code custom arguments"
    }
}
