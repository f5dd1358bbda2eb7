/*
 * Holds checkout display state: pass name, bullet texts, split price, currency and dialog
 * progress.
 */
package obfuscated

import de.talvovio.meincongstar.core.ui.components.DialogState

data class DataPassCheckoutUiState(
    val dataPassName: String,
    val bullets: List<String>,
    val price: String,
    val priceFraction: String,
    val currency: String,
    val progressState: DialogState
)
