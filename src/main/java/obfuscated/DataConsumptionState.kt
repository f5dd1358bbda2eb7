package obfuscated

/** The data card's state: the pass it shows, and whether content, skeleton and detail arrow show. */
data class DataConsumptionState(
    val passState: DataConsumptionPassState,
    val showContent: Boolean,
    val showSkeleton: Boolean,
    val showIcon: Boolean,
)

/** The data use detail screen: one card per pass. */
data class DataConsumptionDetailState(
    val detailConsumptionCardData: List<DataConsumptionPassState> = emptyList(),
)

/** What the user does on the data card and its detail screen. */
sealed class DataConsumptionEvent {
    /** The card's book button: the data passes to book. */
    data object OpenPasses : DataConsumptionEvent()

    /** The card's arrow: the detail screen. */
    data object OpenDetails : DataConsumptionEvent()

    /** A detail card's book button. */
    data object OpenDataPasses : DataConsumptionEvent()

    /** The link to the data pass offers on the web. */
    data object OpenDataPassWebsite : DataConsumptionEvent()
}
