/*
 * Actions a card reports: a tap carrying its card type, or the connection-data button.
 */
package de.talvovio.meincongstar.features.consumption.component

sealed class SmsTelephonyCardEvent {
    data class OnCardClicked(val cardType: SmsTelephonyCardType) : SmsTelephonyCardEvent()
    data object OnNavigateToConnectionDataClick : SmsTelephonyCardEvent()
}
