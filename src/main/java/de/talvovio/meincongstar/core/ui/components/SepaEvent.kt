/*
 * Sealed set of user actions on a SEPA form, matched exhaustively by handlers; three cases carry a
 * context, IBAN text or checkbox state.
 */
package de.talvovio.meincongstar.core.ui.components

import android.content.Context

sealed class SepaEvent {
    data class ServiceLinkClick(val context: Context) : SepaEvent()
    data object AccountOwnerInfoClick : SepaEvent()
    data class ChangeIban(val iban: String) : SepaEvent()
    data class SepaCheckChange(val checked: Boolean) : SepaEvent()
    data object SepaTermsClick : SepaEvent()
    data object ContinueBtnClick : SepaEvent()
}
