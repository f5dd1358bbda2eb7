/*
 * The three display states of a recommendation card, from hidden to shown.
 */
package de.talvovio.meincongstar.features.recommend.card

sealed class CardState {
    data object Hidden : CardState()

    data object Loading : CardState()

    data object Visible : CardState()
}
