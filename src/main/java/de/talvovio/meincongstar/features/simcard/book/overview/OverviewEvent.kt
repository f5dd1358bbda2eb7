/*
 * Closed set of events for a SIM card booking overview: parameterless states and requests, plus
 * cases carrying multi-SIM detail HTML or a confirmed code's results.
 */
package de.talvovio.meincongstar.features.simcard.book.overview

import obfuscated.FootNotes
import obfuscated.OtpResult
import obfuscated.BookSimCardPriceInfo as PriceInfo

sealed class OverviewEvent {

    object ShowLoading : OverviewEvent()

    object ShowError : OverviewEvent()

    object ShowContent : OverviewEvent()

    object ShowEmpty : OverviewEvent()

    data object SimCardRequestConfirmationCode : OverviewEvent()

    data class ShowMultiSimDetails(val html: String) : OverviewEvent()

    /**
     * Carries the price info, footnotes and OTP result together in one event.
     */
    data class OnConfirmationCodeSuccess(
        val priceInfo: PriceInfo,
        val footNotes: List<FootNotes.FootNote>,
        val otpResult: OtpResult
    ) : OverviewEvent()
}
