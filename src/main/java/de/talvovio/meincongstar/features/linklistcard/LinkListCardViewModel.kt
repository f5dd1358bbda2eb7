/*
 * Derives the link card's state from the selected contract and the skeleton loading flag, and
 * opens links that are tapped. uiState keeps at most one entry: the contract's link, and only if
 * it has text. setLoading writes the skeleton flag that uiState reads. isAvailable reports whether
 * the card is anything other than Hidden.
 */
package de.talvovio.meincongstar.features.linklistcard

import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.ui.components.SkeletonHandler
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.link.LinkHelper
import de.talvovio.meincongstar.core.util.mapState
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import obfuscated.BaseViewModel
import obfuscated.CardViewModel
import obfuscated.Link
import obfuscated.LinkCardItem

class LinkListCardViewModel @Inject constructor(
    private val linkHelper: LinkHelper,
    selectedContractRepository: SelectedContractRepository,
    private val skeletonHandler: SkeletonHandler,
) : BaseViewModel(), CardViewModel {
    /**
     * Writes to the shared skeleton handler; skeletonVisible() then feeds this flag into uiState.
     */
    override fun setLoading(loading: Boolean) {
        skeletonHandler.loading.value = loading
    }

    /** The links come with the selected contract, which the dashboard loads itself. */
    override suspend fun refreshSelectedContract(withLoadingIndicator: Boolean) = Unit

    /**
     * The flow is started eagerly in viewModelScope with Hidden as its first value, so the state
     * is computed as soon as the view model exists, not only once the view collects it.
     */
    val uiState: StateFlow<LinkListCardState> = combineStates(
        skeletonHandler.skeletonVisible(),
        selectedContractRepository.getSelectedContractFlow()
    ) { skeletonVisible, contract ->
        val links = contract?.links

        val linkEntries = buildList {
            val link = links?.link

            if (link != null) {
                val text = link.text

                if (text != null) {
                    add(LinkCardItem(text, link))
                }
            }
        }

        when {
            // The skeleton flag matters only when there is an entry: a contract with no link or no
            // text stays Hidden even while skeletonVisible is true.
            linkEntries.isNotEmpty() && skeletonVisible -> LinkListCardState.Loading
            linkEntries.isNotEmpty() -> LinkListCardState.Visible(linkEntries)
            else -> LinkListCardState.Hidden
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, LinkListCardState.Hidden)

    fun onLinkClick(link: Link) {
        linkHelper.openLinkInWebView(link, true)
    }

    /**
     * Loading counts as available, because only Hidden maps to false.
     */
    override fun isAvailable(): StateFlow<Boolean> {
        return uiState.mapState { it !is LinkListCardState.Hidden }
    }
}
