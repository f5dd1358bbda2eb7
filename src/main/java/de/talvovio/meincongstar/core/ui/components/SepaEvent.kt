package de.talvovio.meincongstar.core.ui.components

import android.content.Context

/**
 * Sealed, so an exhaustive when over events must handle every subtype.
 */
sealed class SepaEvent {
    data class OnServiceLinkClick(val context: Context) : SepaEvent()
    data object OnAccountOwnerInfoClick : SepaEvent()
    data class OnChangeIban(val iban: String) : SepaEvent()
    data class OnSepaCheckChange(val checked: Boolean) : SepaEvent()
    data object OnSepaTermsClick : SepaEvent()
    data object OnContinueBtnClick : SepaEvent()
}
