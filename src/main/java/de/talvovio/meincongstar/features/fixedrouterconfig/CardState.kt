/*
 * Card display states: hidden, visible, or shown as a loading skeleton.
 */
package de.talvovio.meincongstar.features.fixedrouterconfig

sealed class CardState {
    data object Hidden : CardState()
    data object Visible : CardState()
    data object Loading : CardState()
}
