package obfuscated

import de.talvovio.meincongstar.core.network.mars.oauth.MsisdnOption
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetValue
import de.talvovio.meincongstar.features.login.BottomSheetPage

/**
 * Holds the UI state that is coupled to the login bottom sheet
 */
data class BottomSheetLoginUIState(
    val page: BottomSheetPage = BottomSheetPage.NAVIGATION_MENU,
    val sheetState: TalvovioBottomSheetValue = TalvovioBottomSheetValue.Hidden,
    val msisdnOptions: List<MsisdnOption> = emptyList(),
    val optionsDescription: String? = null,
    val errorMessage: String? = null,
    val validateOtpUiState: ValidateOtpUiState
)
