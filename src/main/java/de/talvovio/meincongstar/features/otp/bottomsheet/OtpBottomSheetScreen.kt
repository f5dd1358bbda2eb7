/*
 * Shows the one-time code bottom sheet and hands the submitted code to a result view model. The
 * screen observes OtpBottomSheetViewModel's state. On Submitting, it writes an OtpResult into the
 * result view model chosen by name from the arguments, then resets the sheet. Codes can also
 * arrive by SMS: onCreate starts the retriever and registers a receiver that feeds each message
 * into the view model as a CodeEntered event. onResume and onHide switch the secure window
 * setting, and onResume also disables autofill services.
 */
package de.talvovio.meincongstar.features.otp.bottomsheet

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
import obfuscated.ScreenState as BackStackEntry
import de.talvovio.meincongstar.shared.util.TalvovioToast
import javax.inject.Inject as Injected
import obfuscated.OtpResult
import obfuscated.OtpResultViewModel
import obfuscated.ScreenLifecycleOwner
import obfuscated.SmsReceiver as SmsBroadcastReceiver
import obfuscated.SmsRetrieval

class OtpBottomSheetScreen(args: Bundle) : BaseScreen(args) {

    @Injected
    lateinit var talvovioToast: TalvovioToast

    @Injected
    lateinit var smsRetrieval: SmsRetrieval

    private val otpViewModel by viewModels<OtpBottomSheetViewModel>()

    /**
     * The instance is picked by a name stored in the arguments, so whoever uses that same name
     * sees the result written below.
     */
    private val resultViewModel by viewModels<OtpResultViewModel>(
        name = args.getString("otp result view model key")
    )

    private var smsReceiver: SmsBroadcastReceiver? = null

    override fun onCreate(
        activity: ComponentActivity,
        lifecycleOwner: ScreenLifecycleOwner,
        backStackEntry: BackStackEntry
    ) {
        super.onCreate(activity, lifecycleOwner, backStackEntry)

        // React to state changes of the sheet
        otpViewModel.state.observeWithLifecycle(viewLifecycleOwner) { state ->
            when (state) {
                is OtpSheetState.Submitting -> {
                    // The result is written before the reset below, and any custom arguments from
                    // the opener are passed along with the code.
                    resultViewModel.result.value = OtpResult(
                        code = state.code,
                        customArguments = arguments.getBundle("otp custom arguments")
                    )
                    // Sheet and input then go back to their start values, leaving an empty,
                    // incomplete code input.
                    val stateHandler = otpViewModel.otpStateHandler
                    stateHandler.state.value = OtpSheetState.Request
                    stateHandler.codeState.value = OtpStateHandler.CodeModel("", false)
                }

                OtpSheetState.Request, OtpSheetState.Idle -> {
                }

                OtpSheetState.FillCodeFromClipboard -> {

                    // Notify
                    talvovioToast.show(
                        this.activity,
                        getString(R.string.validate_confirmation_code_read_from_clipboard),
                        0
                    )

                    // Going back to Idle keeps the same clipboard state from showing the toast
                    // again.
                    otpViewModel.state.value = OtpSheetState.Idle
                }
            }
        }

        smsRetrieval.startRetriever(this.activity)

        // This is the action Google Play services broadcasts when the SMS retriever receives a
        // matching message.
        val filter = IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")

        // Forward received codes to the view model
        val broadcastReceiver = SmsBroadcastReceiver { message ->
            otpViewModel.handleEvent(
                OtpBottomSheetEvent.CodeEntered(message)
            )
        }
        // Kept in a field so onShow can unregister it later.
        smsReceiver = broadcastReceiver

        // Register receiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Requiring SEND_PERMISSION limits senders to holders of that permission. The receiver
            // must be exported because the broadcast comes from another app.
            ContextCompat.registerReceiver(
                this.activity,
                broadcastReceiver,
                filter,
                SmsRetriever.SEND_PERMISSION,
                Handler(
                    Looper.getMainLooper()
                ),
                ContextCompat.RECEIVER_EXPORTED
            )
        } else {
            // Before Android 13, the plain call is used with the same permission string and no
            // export flag.
            this.activity.registerReceiver(
                broadcastReceiver,
                filter,
                "com.google.android.gms.auth.api.phone.permission.SEND",
                Handler(Looper.getMainLooper())
            )
        }
    }

    @Composable
    override fun Content() {
        OtpBottomSheetView(viewModel = otpViewModel)
    }

    override fun onResume() {
        setSecureWindow(false)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // AutofillManager exists from API 26, so autofill services are only disabled there.
            activity.getSystemService(AutofillManager::class.java)?.disableAutofillServices()
        }
    }

    override fun onHide() {
        setSecureWindow(true)
    }

    override fun onShow() {
        smsReceiver?.let { activity.unregisterReceiver(it) }
    }

    // Delegates to the top screen of the back stack unless that is this screen
    override val isTopBarVisible: Boolean
        get() {
            val screenBelow = navController.getCurrentBackStack().lastOrNull()?.screen?.value as? BaseScreen
            // Returning false when the top screen is this one stops the getter from calling
            // itself. A missing top screen, or one that isn't a BaseScreen, also gives false.
            return screenBelow != this && screenBelow?.isTopBarVisible ?: false
        }

}
