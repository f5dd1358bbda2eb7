package obfuscated

import androidx.annotation.StringRes
import de.talvovio.meincongstar.core.ui.components.DialogState

/**
 * The bookable data passes as the list shows them, with the price of the chosen one split into
 * its whole and fraction parts.
 */
data class ChooseFromAvailableDataPassesUiState(
    @StringRes val toolbarTitle: Int,
    val progressState: DialogState,
    val dataPasses: List<DataPassItem>,
    val price: String,
    val priceFraction: String,
) {
    /** One pass of the list: its title, its volume and duration, and whether it is chosen. */
    data class DataPassItem(val name: String, val description: String, val isSelected: Boolean)
}
