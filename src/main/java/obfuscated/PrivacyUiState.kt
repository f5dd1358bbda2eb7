package obfuscated

import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.ui.components.SwitchState

/**
 * What the privacy screen shows: the dialog above it, the policy text (HTML), its two switches
 * and whether the finish button that saves the choice shows.
 */
data class PrivacyUiState(
    val dialogState: DialogState,
    val htmlText: String,
    val consentSwitch: SwitchState,
    val marketingSwitch: SwitchState,
    val showFinishButton: Boolean,
)
