/*
 * Turns a win-back deep link into a navigation event. openDeepLink reads the hotline and
 * contractId query parameters from the link stored in saved state. It then loads contract
 * summaries inside a progress action tied to loading and looks for the contract with that id. If
 * that contract offers win-back, its number is recorded in WinBackRepository and NavigateToWinback
 * carries the display number, end date and hotline. Otherwise Failure is posted. Thrown errors go
 * through handleDeepLinkError, which logs them and posts Failure unless ExceptionUtils marks them
 * as ignorable.
 */
package de.talvovio.meincongstar.features.winback

import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import de.talvovio.meincongstar.core.models.contracts.ContractSummariesRepository
import de.talvovio.meincongstar.core.models.winback.WinBackRepository
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.util.createActionWithProgress
import kotlinx.coroutines.flow.MutableStateFlow
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import obfuscated.ContractSummary
import obfuscated.ExceptionUtils
import obfuscated.MutableLiveEvent
import obfuscated.yW0

class WinbackDeeplinkViewModel @yW0 constructor(
    private val contractSummariesRepository: ContractSummariesRepository,
    private val winBackRepository: WinBackRepository,
    viewAndEventTracking: Tracking,
    savedStateHandle: SavedStateHandle
) : BaseViewModel() {

    /**
     * The non-null assertion makes construction fail if saved state lacks this URI.
     */
    private val originalDeepLink: Uri = savedStateHandle.get<Uri>("OriginalDeepLinkUri")!!

    /**
     * One-shot events that WinbackDeeplinkScreen observes to decide where to navigate.
     */
    val navigationEvents = MutableLiveEvent<Event>()

    val loading = MutableStateFlow(false)

    sealed class Event {
        object Failure : Event()
        data class NavigateToWinback(val arguments: Bundle) : Event()
    }

    fun openDeepLink() {
        AppLogger.debug("Attempting to open winback deep link")

        // A missing parameter yields null, and a null hotline is passed into the bundle unchanged.
        val hotlineNumber: String? = originalDeepLink.getQueryParameter(QUERY_PARAM_HOTLINE)
        val contractId: String? = originalDeepLink.getQueryParameter(QUERY_PARAM_CONTRACT_ID)

        createActionWithProgress(loading) {
            val contractSummaries: List<ContractSummary> =
                contractSummariesRepository.getContractSummaries(0)

            // An empty list is routed through the error handler rather than posting Failure
            // directly, so it is logged too.
            if (contractSummaries.isEmpty()) {
                handleDeepLinkError(NoSuchElementException())
            } else {
                AppLogger.debug("Got contracts for opening winback deep link")

                val contractSummary: ContractSummary? = contractSummaries.firstOrNull { contractSummary: ContractSummary ->
                    contractSummary.contractId == contractId
                }

                // This condition is false both when no contract matches the id and when the
                // matching contract has no win-back, and both cases post Failure.
                if (contractSummary?.winbackAvailable == true) {
                    // A contract without an msisdn throws IllegalStateException here.
                    val msisdn = checkNotNull(contractSummary.msisdn)
                    // The repository receives prefix and number joined with no separator, e.g.
                    // "0151" and "1234567" give "01511234567".
                    var formattedNumber: String = msisdn.prefix + msisdn.number

                    winBackRepository.addWinbackMsisdn(formattedNumber)

                    // The display form uses a pattern whose two placeholders are joined by a
                    // non-breaking space, so the number stays on one line in the description.
                    formattedNumber = msisdn.format("%1\$s\u00a0%2\$s")

                    val navArgs = Bundle().apply {
                        putString("extra msisdn", formattedNumber)
                        putSerializable("extra end date requested", contractSummary.endDate)
                        putString("extra hotline number", hotlineNumber)
                    }

                    navigationEvents.postEvent(Event.NavigateToWinback(navArgs))
                } else {
                    navigationEvents.postEvent(Event.Failure)
                }
            }
        }.apply {
            // Exceptions thrown inside the action reach the same handler used for the empty list.
            onError = { exception -> handleDeepLinkError(exception) }
        }.launch(viewModelScope, false)
    }

    private fun handleDeepLinkError(exception: Throwable) {
        AppLogger.error(exception, "Error while opening winback deep link")

        // Ignorable exceptions post no event, so the screen receives nothing to navigate on.
        if (!ExceptionUtils.shouldIgnore(exception)) {
            navigationEvents.postEvent(Event.Failure)
        }
    }

    companion object {

        const val QUERY_PARAM_HOTLINE = "hotline"
        const val QUERY_PARAM_CONTRACT_ID = "contractId"

        const val DEFAULT_INDEX = 0
    }
}
