/*
 * Holds the dashboard card's message list and the page on show, and loads the messages when
 * created and on each refresh of the selected contract. A load writes messages and the skeleton's
 * hasData flag, and from messages come both uiState and the card's availability. The first message
 * is reported as seen once, when the first non-empty load arrives; after that, each page change
 * reports its own message. Page changes and message clicks come in through handleEvent, which
 * tracks them or opens a message's detail screen.
 */
package de.talvovio.meincongstar.features.messageboard.dashboard

import android.os.Bundle
import androidx.lifecycle.viewModelScope
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.components.SkeletonHandler
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.features.messageboard.data.MessageBoardRepository
import de.talvovio.meincongstar.shared.tracking.TrackingEventType
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.launch
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import obfuscated.CardViewModel
import obfuscated.MessageBoardItem
import obfuscated.MessageBoardUiState
import obfuscated.cacheControlHeader

/**
 * The dashboard's message board: the messages of the selected contract, the one on show, and
 * the way to a message's detail.
 */
class MessageBoardViewModel @Inject constructor(
    private val repository: MessageBoardRepository,
    private val navController: NavController,
    private val tracking: Tracking,
    val skeletonHandler: SkeletonHandler,
) : BaseViewModel(), CardViewModel {

    /** Null until the first load ended. */
    val messages = MutableStateFlow<List<MessageBoardItem>?>(null)
    /**
     * Starts as null and is set to 0 by the first load that brings messages; page changes then
     * overwrite it, and later loads leave it as it is.
     */
    val currentIndex = MutableStateFlow<Int?>(null)

    /**
     * While the messages are still null, the UI gets an empty list, so loading shows only the
     * skeleton.
     */
    val uiState: StateFlow<MessageBoardUiState> =
        combineStates(skeletonHandler.skeletonVisible(), messages) { isLoading, items ->
            MessageBoardUiState(isLoading = isLoading, items = items.orEmpty())
        }

    /** Reports each message the board shows. */
    val messageListener = MessageListener()

    /**
     * The card's host switches the skeleton through this flag.
     */
    override fun setLoading(loading: Boolean) {
        skeletonHandler.loading.value = loading
    }

    /** The board is there while its messages load and when there are some. */
    private val available: StateFlow<Boolean> =
        messages.map { it == null || it.isNotEmpty() }.stateIn(viewModelScope, SharingStarted.Eagerly, true)

    /**
     * A failed load sets messages to an empty list, so this turns false and the card is hidden.
     */
    override fun isAvailable(): StateFlow<Boolean> = available

    /** A user's refresh takes no cached messages. */
    override suspend fun refreshSelectedContract(withLoadingIndicator: Boolean) {
        // Any failure empties the list rather than keeping the old messages, so the card
        // disappears until a later load succeeds.
        try {
            // A max age of 0 forces a fresh answer, and 300 accepts a cached one up to five
            // minutes old: init passes false and gets 300.
            val items = repository.fetchMessages(cacheControlHeader(if (withLoadingIndicator) 0 else 300))
            messages.value = items
            skeletonHandler.hasData.value = items.isNotEmpty()
            // Only the very first message gets its view event here; the pages after it are
            // reported from handleEvent.
            if (currentIndex.value == null && items.isNotEmpty()) {
                currentIndex.value = 0
                messageListener.onMessageShown(items.first())
            }
        } catch (e: Exception) {
            AppLogger.warn(e, "Loading the message board failed")
            messages.value = emptyList()
            skeletonHandler.hasData.value = false
        }
    }

    /**
     * This runs after the properties above, because initializers run in declaration order, and the
     * load writes messages and uses messageListener.
     */
    init {
        viewModelScope.launch { refreshSelectedContract(false) }
    }

    fun handleEvent(event: MessageBoardViewEvent) {
        when (event) {
            is MessageBoardViewEvent.OnPageChanged -> {
                currentIndex.value = event.index
                // getOrNull skips the view event when the index is past the end or no messages
                // have loaded yet.
                messages.value?.getOrNull(event.index)?.let(messageListener::onMessageShown)
            }
            is MessageBoardViewEvent.OnMessageClick -> {
                tracking.trackEventWithDetails(
                    "teaser_click", "messageboard", event.item.trackingData.details(), TrackingEventType.Action
                )
                // The detail screen looks the message up by the id passed under
                // MESSAGE_ID_EXTRA_DATA.
                navController.navigateToPath(
                    "message_board_detail",
                    Bundle().apply { putString("MESSAGE_ID_EXTRA_DATA", event.item.id) }
                )
            }
        }
    }

    inner class MessageListener {
        fun onMessageShown(item: MessageBoardItem) {
            tracking.trackEventWithDetails(
                "teaser_view", "messageboard", item.trackingData.details(), TrackingEventType.Impression
            )
        }
    }

    /**
     * Null fields are dropped, so a message without a variant sends three details instead of four.
     */
    private fun MessageBoardItem.TrackingData.details() =
        listOfNotNull(templateName, listPosition, variant, customerProcess)

    sealed class MessageBoardViewEvent {
        data class OnPageChanged(val index: Int) : MessageBoardViewEvent()
        data class OnMessageClick(val item: MessageBoardItem) : MessageBoardViewEvent()
    }
}
