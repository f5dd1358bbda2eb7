/*
 * Runs a screen that manages one SIM card taken from saved state: it exposes a combined UI state
 * and opens the card's activate, lock, unlock or replace links in a custom tab. UI actions enter
 * through handleEvent. Link actions go on to launchLink, which reloads contract summaries first
 * and turns any failure into a retry dialog stored in dialogState. dialogState, the card and the
 * selected contract feed uiState, so clearing dialogState hides the dialog. A deep-link target
 * string in saved state is acted on once, when a foreground activity exists, and the multi-SIM
 * termination request is only handed to the screen through multiSimTerminationState.
 */
package de.talvovio.meincongstar.features.simcard.manage

import android.content.Context
import android.content.res.Resources
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import de.talvovio.meincongstar.core.api.deeplink.ManageSimCardDeepLinkWebTarget
import de.talvovio.meincongstar.core.models.contracts.ContractSummariesRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.network.mars.simcard.SimRole
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.util.ForegroundActivityProvider
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.getMutableStateFlow
import de.talvovio.meincongstar.core.util.link.LinkHelper
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.core.util.observeOnce
import de.talvovio.penny.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import obfuscated.DialogButton
import javax.inject.Inject
import obfuscated.Link
import obfuscated.ManageSimCardUiState
import obfuscated.SimCard
import obfuscated.UnknownLinkEvent

class ManageSimCardViewModel @Inject constructor(
    private val contractSummariesRepository: ContractSummariesRepository,
    private val selectedContractRepository: SelectedContractRepository,
    private val linkHelper: LinkHelper,
    private val resources: Resources,
    savedStateHandle: SavedStateHandle,
    foregroundActivityProvider: ForegroundActivityProvider
) : BaseViewModel() {

    /**
     * The target is stored as a raw string and is mutable so that the deep-link handler can set it
     * back to null once it has acted on it.
     */
    private val deepLinkWebTargetArgument =
        savedStateHandle.getMutableStateFlow<String?>(KEY_DEEP_LINK_WEB_TARGET, null)

    /**
     * The target maps only when the string equals some entry's toString(). A null or unmatched
     * string gives null, so no deep-link action runs.
     */
    private val deepLinkWebTarget = deepLinkWebTargetArgument.mapState { stringArgument ->
        ManageSimCardDeepLinkWebTarget.entries.firstOrNull { target ->
            target.toString() == stringArgument
        }
    }

    /**
     * Without a card, uiState shows EmptyState and every derived link below is null.
     */
    private val simCardArgument =
        savedStateHandle.getStateFlow<SimCard?>("argument manage sim card sim card", null)

    /**
     * Holds the error dialog currently shown. Null means no error, and uiState then falls back to
     * the hidden or empty state.
     */
    private val dialogState = MutableStateFlow<DialogState.ErrorDialogState?>(null)

    /**
     * Each link flow is null when the card or that link is missing. launchLink then does nothing,
     * and the deep-link handler shows an error instead.
     */
    private val activateSimCardLink =
        simCardArgument.mapState { simCard -> simCard?.links?.activate }

    private val lockSimCardLink = simCardArgument.mapState { simCard -> simCard?.links?.lock }

    private val unlockSimCardLink = simCardArgument.mapState { simCard -> simCard?.links?.unlock }

    private val replaceSimCardLink = simCardArgument.mapState { simCard -> simCard?.links?.replace }

    /**
     * Used only for the multi-SIM termination request, where a missing name becomes an empty
     * string.
     */
    private val productNameArgument =
        savedStateHandle.getStateFlow<String?>("argument manage sim card product name", null)

    /**
     * Falls back to the localized "unknown type" string when no card is present.
     */
    val simCardLabel = simCardArgument.mapState { simCard ->
        simCard?.label ?: resources.getString(R.string.sim_card_type_unknown)
    }

    /**
     * Recomputed whenever the card, the selected contract or the dialog state changes.
     */
    val uiState = combineStates(
        simCardArgument,
        selectedContractRepository.getSelectedContractFlow(),
        dialogState
    ) { simCard, contract, error ->

        val currentError = error ?: if (simCard != null) {
            // A pending error dialog always wins. Otherwise, a present card means no dialog is
            // shown.
            DialogState.DialogHidden
        } else {
            // With no card and no error, the screen shows its empty state.
            DialogState.EmptyState
        }
        // A card counts as actionable if it has any of the four links, an open request, or is
        // active. For example, a card with only a lock link is actionable, and no card gives
        // false.
        val isActionable = simCard?.let {
            it.links.replace != null ||
                    it.links.unlock != null ||
                    it.links.activate != null ||
                    it.links.lock != null ||
                    it.hasOpenRequest ||
                    it.isActive
        } ?: false

        // canAddSimCard is true only for a MAIN_CARD whose selected contract has a non-empty
        // thirdPartyUnlock URL. A secondary card or a null contract gives false.
        ManageSimCardUiState(
            dialogState = currentError,
            simCard = simCard,
            isActionable = isActionable,
            canAddSimCard = (simCard?.role == SimRole.MAIN_CARD) && contract?.links?.thirdPartyUnlock?.url?.isNotEmpty() == true
        )
    }

    /**
     * TerminateMultiSim sets this to ConfirmMultiSimTermination, and nothing in this class sets it
     * back to None.
     */
    val multiSimTerminationState = MutableStateFlow<NextViewAction>(NextViewAction.None)

    /**
     * None means nothing to do. ConfirmMultiSimTermination carries the card and the product name
     * the confirmation needs.
     */
    sealed class NextViewAction {
        data object None : NextViewAction()
        data class ConfirmMultiSimTermination(val simCard: SimCard, val productName: String) : NextViewAction()
    }


    init {
        // Handles a deep link target once both it and a foreground activity are available.
        combineStates(deepLinkWebTarget, foregroundActivityProvider.activityState) { deepLinkWebTarget, activity ->
            if (deepLinkWebTarget != null && activity != null) {
                return@combineStates Pair(deepLinkWebTarget, activity)
            }
            return@combineStates null
        }
            .filterNotNull()
            .observeOnce(viewModelScope) { (deepLinkWebTarget, activity) ->
                deepLinkWebTargetArgument.value = null
                // The argument is cleared before acting so the same target is not handled again.
                // Each target acts only if the card has the matching link, and otherwise shows an
                // error dialog.
                when (deepLinkWebTarget) {
                    ManageSimCardDeepLinkWebTarget.ActivateSimCard -> {
                        if (activateSimCardLink.value != null) {
                            handleEvent(SimCardAction.ActivateSimCard(activity))
                        } else {
                            showDeepLinkError()
                        }
                    }

                    ManageSimCardDeepLinkWebTarget.ReplaceSimCard -> {
                        if (replaceSimCardLink.value != null) {
                            handleEvent(SimCardAction.ReplaceSimCard(activity))
                        } else {
                            showDeepLinkError()
                        }
                    }
                }
            }
    }

    /**
     * The dialog has one button carrying ResetErrorState, which handleEvent turns into clearing
     * dialogState.
     */
    private fun showDeepLinkError() {
        dialogState.value = DialogState.ErrorDialogState(
            positiveButton = DialogButton(
                text = R.string.dialog_positive,
                onClick = SimCardAction.ResetErrorState
            ),
            text = R.string.deep_link_unknown_error_message
        )
    }

    /**
     * Single entry point for screen actions. The four card link actions differ only in which link
     * they read and which button label becomes the tracking description.
     */
    fun handleEvent(event: SimCardAction) {
        when (event) {
            is SimCardAction.ActivateSimCard -> {
                launchLink(
                    link = activateSimCardLink.value,
                    description = resources.getString(R.string.sim_card_secondary_button_activate_card),
                    context = event.context
                )
            }

            is SimCardAction.LockSimCard -> {
                launchLink(
                    link = lockSimCardLink.value,
                    description = resources.getString(R.string.sim_card_secondary_button_lock_card),
                    context = event.context
                )
            }

            is SimCardAction.UnlockSimCard -> {
                launchLink(
                    link = unlockSimCardLink.value,
                    description = resources.getString(R.string.sim_card_secondary_button_unlock_card),
                    context = event.context
                )
            }

            is SimCardAction.ReplaceSimCard -> {
                launchLink(
                    link = replaceSimCardLink.value,
                    description = resources.getString(R.string.sim_card_secondary_button_replace_card),
                    context = event.context
                )
            }

            is SimCardAction.LockThirdPartyAccess -> {
                // Opens the contract's third-party link in a web view, with no summaries reload
                // and no error dialog. Nothing happens if the selected contract lacks that link.
                selectedContractRepository.getSelectedContractFlow().value?.links?.thirdPartyUnlock?.let {
                    linkHelper.openLinkInWebView(
                        link = it
                    )
                }
            }

            // Emits the confirmation request only when a card is present.
            SimCardAction.TerminateMultiSim -> {
                simCardArgument.value?.let { simCard ->
                    multiSimTerminationState.value = NextViewAction.ConfirmMultiSimTermination(
                        simCard = simCard,
                        productName = productNameArgument.value ?: ""
                    )
                }
            }

            is SimCardAction.RetryAction -> {
                // Retries with the exact link, description and context captured when the earlier
                // attempt failed.
                launchLink(event.link, event.description, event.context)
            }

            SimCardAction.ResetErrorState -> {
                dialogState.value = null
            }
        }
    }

    /**
     * Clears any shown dialog first, so choosing retry dismisses the old error. Nothing happens
     * unless the context is an AppCompatActivity and the link has a URL.
     */
    private fun launchLink(
        link: Link?,
        description: String,
        context: Context
    ) {
        dialogState.value = null
        val url = link?.url
        if (context is AppCompatActivity && link != null && url != null) {
            // The contract summaries are reloaded before the tab opens, as the action changes
            // the card's state.
            viewModelScope.launch {
                try {
                    contractSummariesRepository.loadContractSummaries()
                    // Reached only if the reload succeeded. The tracking event records the action
                    // label together with the single URL.
                    linkHelper.launchLinkInCustomTab(
                        link = link,
                        context = context,
                        trackingEvent = UnknownLinkEvent(description, listOf(url))
                    )
                } catch (exception: Exception) {
                    // Any exception from the reload or the launch leads here. Retry replays the
                    // same launch through RetryAction, and the negative button clears the dialog.
                    dialogState.value = DialogState.ErrorDialogState(
                        positiveButton = DialogButton(
                            text = R.string.dialog_retry,
                            onClick = SimCardAction.RetryAction(link, description, context)
                        ),
                        negativeButton = DialogButton(
                            text = R.string.dialog_negative,
                            onClick = SimCardAction.ResetErrorState
                        )
                    )
                    // A null exception message is logged as the text "null" through toString().
                    AppLogger.log(exception.message.toString())
                }
            }
        }
    }

    private companion object {
        /**
         * Key under which the deep-link target string is read from saved state and cleared after
         * use.
         */
        const val KEY_DEEP_LINK_WEB_TARGET = "DeepLinkWebTarget"
    }
}
