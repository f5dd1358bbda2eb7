package de.talvovio.meincongstar.features.otp.bottomsheet

import de.talvovio.meincongstar.features.otp.OtpConfig
import de.talvovio.meincongstar.features.otp.OtpRepository
import de.talvovio.meincongstar.features.otp.identifierOf
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

/** The step the one-time code sheet shows. */
sealed class OtpSheetState {
    /** Asking for a code to be sent. */
    data object Request : OtpSheetState()

    /** Waiting for the code that was sent to be entered. */
    data object Idle : OtpSheetState()

    /** The backend accepted [code]; the sheet hands it to the screen that opened it. */
    data class Submitting(val code: String) : OtpSheetState()

    /** A code was taken from the clipboard; the user is told so once. */
    data object FillCodeFromClipboard : OtpSheetState()
}

/** What the sheet's view and its SMS receiver tell the sheet's view model. */
sealed class OtpBottomSheetEvent {
    data class CodeEntered(val code: String) : OtpBottomSheetEvent()
    data object Dismiss : OtpBottomSheetEvent()
}

/**
 * The state the one-time code sheet's view models share while it is open: its step, where the code
 * goes, and the code entered so far.
 */
@Singleton
class OtpStateHandler @Inject constructor(private val otpRepository: OtpRepository) {

    val state = MutableStateFlow<OtpSheetState>(OtpSheetState.Request)

    /** Where the code is sent; set when the sheet asks for one. */
    val config = MutableStateFlow<OtpConfig?>(null)

    val codeState = MutableStateFlow(CodeModel(code = "", delay = false))

    /** Seconds until another code may be requested for [config]; null when one may be now. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val countdown: Flow<Int?> = config.flatMapLatest { config ->
        config?.let { otpRepository.getCountdownFlowFor(it.identifierOf) } ?: flowOf(null)
    }

    /** The code entered so far; [delay] lets the user see a code filled in for him before it is sent. */
    data class CodeModel(val code: String, val delay: Boolean)
}
