package obfuscated

import kotlinx.coroutines.flow.StateFlow

/**
 * The view model behind a dashboard card.
 */
interface CardViewModel {
    /** Shows or hides the card's loading placeholder. */
    fun setLoading(loading: Boolean)

    /** Loads the card's data for the selected contract again. */
    suspend fun refreshSelectedContract(withLoadingIndicator: Boolean)

    /** Whether the card has something to show (while loading or with data). */
    fun isAvailable(): StateFlow<Boolean>
}
