package de.talvovio.meincongstar.features.messageboard

import com.google.gson.JsonObject
import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.features.messageboard.mars.MessageBoardResponse
import de.talvovio.meincongstar.shared.network.CacheControlBuilder
import de.talvovio.meincongstar.shared.network.MarsService
import de.talvovio.meincongstar.shared.network.Resource
import javax.inject.Inject
import javax.inject.Singleton
import rx.Observable
import timber.log.Timber

/**
 * The messages of the older overview's message board (v12/messages), turned into the
 * [MessageBoardData] the board shows: one [Message] per answer entry with its images and its call
 * to action.
 */
@ApplicationScope
@Singleton
class MessageBoardRepository @Inject constructor(
    private val marsService: MarsService
) {

    /**
     * Loads the messages (an answer up to five minutes old is taken from the HTTP cache). The board
     * shows when there is a message, its page indicator when there are several.
     */
    fun getMessageBoardData(): Observable<MessageBoardData> =
        marsService.getMessages(CacheControlBuilder.buildCacheControl(maxAge = 300))
            .map { Resource.fromResult(it) }
            .map { resource ->
                val responses = resource.data ?: throw resource.error ?: IllegalStateException("messages without body")
                val messages = responses.map { toMessage(it) }
                MessageBoardData.newBuilder()
                    .setMessages(messages)
                    .setShowMessageBoard(messages.isNotEmpty())
                    .setShowCircleIndicator(messages.size > 1)
                    .build()
            }

    private fun toMessage(response: MessageBoardResponse): Message {
        val teaser = response.attachments?.firstOrNull { it.identifier == TEASER_IMAGE }
        val detail = response.attachments?.firstOrNull { it.identifier == DETAIL_IMAGE }
        return Message.newBuilder()
            .setTitle(response.subject)
            .setSubTitle(response.summary)
            .setBody(response.body)
            .setTeaserImageUrl(teaser?.url)
            .setTeaserImageAlignment(MessageBoardData.ImageAlignment.fromAlignment(teaser?.alignment))
            .setDetailImageUrl(detail?.url)
            .setAction(response.action?.let { toAction(it) })
            .build()
    }

    /**
     * The call to action by its "type": a link ([TextAction]) or a business process of the
     * backend ([BkeAction]); an unknown type or an action that can't be read has none.
     */
    private fun toAction(json: JsonObject): MessageBoardAction? {
        val action = when (json.get(TYPE)?.takeIf { it.isJsonPrimitive }?.asString) {
            TYPE_TEXT -> TextAction()
            TYPE_BKE -> BkeAction()
            else -> return null
        }
        return try {
            action.parse(json)
            action.buttonText = json.get(BUTTON_TEXT)?.takeIf { it.isJsonPrimitive }?.asString
            action
        } catch (e: RuntimeException) {
            Timber.w(e, "Message board action can't be read: %s", json)
            null
        }
    }

    companion object {
        private const val TEASER_IMAGE = "teaser"
        private const val DETAIL_IMAGE = "detail"
        private const val TYPE = "type"
        private const val TYPE_TEXT = "TEXT"
        private const val TYPE_BKE = "BKE"
        private const val BUTTON_TEXT = "buttonText"
    }
}
