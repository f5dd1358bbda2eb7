/*
 * Two view events for the booking success page; the tablet click carries the Context a link launch
 * needs.
 */
package de.talvovio.meincongstar.features.simcard.book.success

import android.content.Context

sealed class BookSimCardSuccessViewEvent {
    data class OnBuyTabletClick(val context: Context) : BookSimCardSuccessViewEvent()
    data object OnSuccessButtonClick : BookSimCardSuccessViewEvent()
}
