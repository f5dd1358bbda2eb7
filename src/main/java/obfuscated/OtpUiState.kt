package obfuscated

import de.talvovio.meincongstar.features.otp.bottomsheet.OtpSheetState

/** What the one-time code sheet shows: the step it is at. */
data class OtpUiState(val state: OtpSheetState)
