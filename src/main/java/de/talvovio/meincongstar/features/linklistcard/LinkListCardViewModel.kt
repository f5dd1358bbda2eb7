package de.talvovio.meincongstar.features.linklistcard

import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.ui.components.SkeletonHandler
import de.talvovio.meincongstar.core.util.combineStates2
import de.talvovio.meincongstar.core.util.link.LinkHelper
import de.talvovio.meincongstar.core.util.mapState
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import obfuscated.BaseViewModel
import obfuscated.Inject2
import obfuscated.Link
import obfuscated.LinkCardItem
import obfuscated.LinkListCardContract
import obfuscated.viewModelScope

class LinkListCardViewModel @Inject2 constructor(
    private val linkHelper: LinkHelper,
    selectedContractRepository: SelectedContractRepository,
    private val skeletonHandler: SkeletonHandler,
) : BaseViewModel(), LinkListCardContract {
    override fun setSkeletonVisible(visible: Boolean) {
        skeletonHandler.visibleState.value = visible
    }

    override suspend fun emitVisibility(visible: Boolean) = Unit

    val uiState: StateFlow<LinkListCardState> = combineStates2(
        skeletonHandler.visibleFlow(),
        selectedContractRepository.getSelectedContractFlow()
    ) { skeletonVisible, contract ->
        val links = contract?.links

        // This holds at most one entry. It is empty when the contract, its links, the link or its
        // text is null.
        val linkEntries = buildList {
            val link = links?.link

            if (link != null) {
                val text = link.text

                if (text != null) {
                    add(LinkCardItem(Link(text, link.url)))
                }
            }
        }

        when {
            // The card is Loading only if there is a link to show. With no link it stays Hidden
            // even while the skeleton is on.
            linkEntries.isNotEmpty() && skeletonVisible -> LinkListCardState.Loading
            linkEntries.isNotEmpty() -> LinkListCardState.Visible(linkEntries)
            else -> LinkListCardState.Hidden
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, LinkListCardState.Hidden)

    fun onLinkClick(link: Link) {
        linkHelper.openLink(link, true)
    }

    override fun isAvailable(): StateFlow<Boolean> {
        // This is true for Loading and Visible and false only for Hidden.
        return uiState.mapState { it !is LinkListCardState.Hidden }
    }
}
