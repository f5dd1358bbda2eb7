/*
 * Holds the data and overlay state for the recommendation detail screen, loading it through
 * RecommendationRepository and exposing one combined RecommendationState. A progress flow merges
 * the loading flag and any error dialog, and is combined again with the loaded RecommendationData.
 * UI actions arrive through onEvent and either update these flows, launch repository work or set a
 * one-off Effect for the screen to handle. fetchData must run before actions that read the code or
 * share message, since those require them to be present.
 */
package de.talvovio.meincongstar.features.recommend.detail

import androidx.lifecycle.viewModelScope
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.core.util.launchCatching
import de.talvovio.meincongstar.core.util.link.LinkHelper
import de.talvovio.meincongstar.features.recommend.data.DiscountStatus
import de.talvovio.meincongstar.features.recommend.data.RecommendationRepository
import kotlinx.coroutines.flow.MutableStateFlow
import obfuscated.BaseViewModel
import obfuscated.DialogButton
import de.talvovio.meincongstar.shared.database.Footnote as DiscountItem
import obfuscated.FormattedPrice
import javax.inject.Inject
import obfuscated.RecommendationData
import obfuscated.RecommendationState
import obfuscated.UnknownLinkEvent
import obfuscated.formatPrice

class RecommendationViewModel @Inject constructor(
    private val recommendationRepository: RecommendationRepository,
    private val selectedContractRepository: SelectedContractRepository,
    private val linkHelper: LinkHelper
) : BaseViewModel() {

    private var friendZoneCardWith: Float? = null
    private val isLoading = MutableStateFlow(false)
    private val dialogState = MutableStateFlow<DialogState.ErrorDialogState?>(null)
    /**
     * An error dialog takes precedence over loading, so a failed request keeps showing its dialog
     * even after the loading flag resets; otherwise loading shows ContentState and idle shows
     * DialogHidden.
     */
    private val progressState = combineStates(isLoading, dialogState) { isLoading, dialogState ->
        dialogState ?: if (isLoading) DialogState.ContentState() else DialogState.DialogHidden
    }

    private val data = MutableStateFlow(RecommendationData())

    /**
     * Each action overwrites the previous effect, and nothing in this class sets it back to None.
     */
    val effect = MutableStateFlow<Effect>(Effect.None)
    val state = combineStates(progressState, data) { progressState, data ->
        RecommendationState(
            headline = data.title,
            subline = data.description,
            paragraphs = data.bullets.map { it.description },
            shareMessage = data.shareMessage,
            friendZoneCode = data.code,
            friendZoneTeaser = data.friendZone.teaserTitle,
            // A window of three discount levels, moved along with the last active level
            discounts = with(data.friendZone.discountLevels) {
                // Without levels the window is empty; otherwise the list needs at least three
                // entries, or five when the last active index is 2 or more.
                if (isEmpty()) {
                    emptyList()
                } else {
                    // With the last active level at index 1 the window is levels 1 to 3; no active
                    // level, or index 0, gives levels 0 to 2, and any index of 2 or more stops at
                    // levels 2 to 4.
                    when (indexOfLast { it.status == DiscountStatus.ACTIVE }) {
                        -1, 0 -> subList(0, 3)
                        1 -> subList(1, 4)
                        else -> subList(2, 5)
                    }
                }
            },
            comingSoonPrice = formatPrice(null, data.recurringCosts.recurringPrice),
            progress = progressState
        )
    }

    fun fetchData() {
        // Clearing the old error dialog first lets the progress state fall back to loading while
        // the new request runs.
        dialogState.value = null
        createActionWithProgress(isLoading) {
            data.value = recommendationRepository.getRecommendationData()
        }.apply {
            // Retry dispatches RetryLoadingData, which calls fetchData again, while cancel emits
            // Finish and leaves the screen.
            onError = {
                dialogState.value = DialogState.ErrorDialogState(
                    positiveButton = DialogButton(onClick = RecommendationDetailAction.RetryLoadingData),
                    negativeButton = DialogButton(onClick = RecommendationDetailAction.CancelLoadingData)
                )
            }
        }.launchIn(viewModelScope, true)
    }

    fun onEvent(event: RecommendationDetailAction) {
        when (event) {
            RecommendationDetailAction.CancelFetchingCode -> dialogState.value = null
            RecommendationDetailAction.CancelLoadingData -> effect.value = Effect.Finish
            RecommendationDetailAction.CopyCodeToClipboard -> effect.value = run {
                // checkNotNull throws IllegalStateException when no code has been loaded or
                // created yet.
                val code = checkNotNull(data.value.code)
                Effect.CopyCodeToClipboard(code)
            }

            RecommendationDetailAction.CreateRecommendationCode -> {
                // Clears any earlier error so this request's progress is visible.
                dialogState.value = null
                createActionWithProgress(isLoading) {
                    val newState = recommendationRepository.createRecommendationCode()

                    // copy keeps the loaded texts and levels and replaces only the code and share
                    // message, so state recomputes with the new code.
                    data.value = data.value.copy(
                        shareMessage = newState.shareMessage,
                        code = newState.code
                    )
                }.apply {
                    // Retry reissues this same action, while cancel only dismisses the dialog and
                    // keeps the screen open.
                    onError = {
                        dialogState.value = DialogState.ErrorDialogState(
                            positiveButton = DialogButton(onClick = RecommendationDetailAction.CreateRecommendationCode),
                            negativeButton = DialogButton(onClick = RecommendationDetailAction.CancelFetchingCode)
                        )
                    }
                }.launchIn(viewModelScope, true)
            }

            RecommendationDetailAction.RetryLoadingData -> fetchData()
            RecommendationDetailAction.ShareRecommendationCode -> effect.value = run {
                val shareMessage = checkNotNull(data.value.shareMessage)
                Effect.ShareRecommendationCode(shareMessage)
            }

            RecommendationDetailAction.ShowCurrentDiscountExplanation -> effect.value = run {
                val comingSoonPrice = formatPrice(null, data.value.recurringCosts.recurringPrice)
                val bullets = data.value.recurringCosts.bullets.map { it.description }
                // Reads the selected contract once, not as a subscription; with no contract or
                // product name the tariff is an empty string.
                val currentTariff =
                    selectedContractRepository.getSelectedContractFlow().value?.product?.name ?: ""
                Effect.ShowCurrentDiscountExplanation(
                    bullets = bullets,
                    currentTariff = currentTariff,
                    price = comingSoonPrice
                )
            }

            is RecommendationDetailAction.ShowFAQs -> data.value.links?.faq?.let { link ->
                val url: String? = link.url
                // Without FAQ links, or without a URL, the action does nothing.
                if (url != null) {
                    val context = event.context
                    // Failures while opening the tab are dropped by the empty onError, so no
                    // dialog appears.
                    launchCatching(scope = viewModelScope, onError = {}) {
                        linkHelper.launchLinkInCustomTab(
                            link = link,
                            context = context,
                            trackingEvent = UnknownLinkEvent("freundeskreis_faq", listOf(url))
                        )
                    }
                }
            }

            RecommendationDetailAction.ShowFriendZoneExplanation -> effect.value = run {
                val friendZone = data.value.friendZone
                val discountLevels = friendZone.discountLevels.takeIf { it.isNotEmpty() } ?: emptyList()
                Effect.ShowFriendZoneExplanation(
                    discountLevels = discountLevels,
                    title = friendZone.title,
                    description = friendZone.description,
                    friendZoneCardWith = friendZoneCardWith
                )
            }

            RecommendationDetailAction.ShowLegalText -> effect.value = Effect.ShowFootnotes(data.value.footnotes)

            is RecommendationDetailAction.OnFriendZoneCardWidthMeasured -> {
                // Kept only to be passed into ShowFriendZoneExplanation; it stays null until the
                // card reports a width.
                friendZoneCardWith = event.measuredWidth
            }
        }
    }

    /**
     * One-off instructions to the screen, each carrying the values the screen needs to show or
     * handle it.
     */
    sealed class Effect {
        data object None : Effect()
        data object Finish : Effect()
        /**
         * friendZoneCardWith is null when the card width was never measured.
         */
        data class ShowFriendZoneExplanation(
            val discountLevels: List<RecommendationData.FriendZone.DiscountLevel>,
            val title: String,
            val description: String,
            val friendZoneCardWith: Float?
        ) : Effect()

        data class ShowCurrentDiscountExplanation(
            val bullets: List<String>,
            val price: FormattedPrice,
            val currentTariff: String
        ) :
            Effect()

        data class ShowFootnotes(val footnotes: List<DiscountItem>) : Effect()
        data class ShareRecommendationCode(val message: String) : Effect()
        data class CopyCodeToClipboard(val code: String) : Effect()
    }
}
