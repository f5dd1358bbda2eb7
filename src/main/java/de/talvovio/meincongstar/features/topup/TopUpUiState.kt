package de.talvovio.meincongstar.features.topup

import de.talvovio.meincongstar.core.ui.components.DialogState

import obfuscated.SelectionCardTestTags

/**
 * This is a snapshot of the top-up screen's state. To change a field, make a new instance with
 * copy().
 */
data class TopUpUiState(

    val progressState: DialogState,

    /**
     * The connection data button will be visible or not
     */
    val isConnectionDataButtonVisible: Boolean,

    /**
     * The list of top up cards
     */
    val topUpCards: List<TopUpCard>
) {

    /**
     * Each card carries its own TopUpEvent. Two cards with equal fields compare equal.
     */
    data class TopUpCard(

        /**
         * The title of the top up card
         */
        val title: String,

        /**
         * The text of the top up card
         */
        val text: String,

        /**
         *  The event of the top up card
         */
        val event: TopUpEvent,

        /**
         * The test tags for the card
         */
        val testTags: SelectionCardTestTags
    )
}
