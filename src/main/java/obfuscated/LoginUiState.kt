package obfuscated

import de.talvovio.meincongstar.core.ui.components.DialogState

/**
 * What the login screen shows: the dialog above it, the two fields and their buttons, and the
 * bottom sheet (menu, number choice or TAN entry).
 */
data class LoginUiState(
    val progressState: DialogState,
    val isLoginButtonEnabled: Boolean,
    val showAllButtons: Boolean,
    val bottomSheetLoginUIState: BottomSheetLoginUIState,
    val userName: String,
    val password: String,
    val showPassword: Boolean,
    val showFingerprintIcon: Boolean,
    /** A message is shown in the notification bar: the fields are marked, the menu icon is hidden. */
    val hasError: Boolean,
)
