/*
 * Loads message board content for the current customer contract and turns the API's DTOs into the
 * app's display models. Both fetch methods switch to the IO dispatcher, check the stored customer
 * and contract IDs, read those IDs from the system data store, call the message board API and copy
 * the response field by field. Nullable sections stay null instead of getting defaults. In both
 * models the tracking data takes the customer process and falls back to the incident type when the
 * customer process is null. Clearing the list cache works separately, through the wipe data model.
 */
package de.talvovio.meincongstar.features.messageboard.data

import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.models.wipe.WipeDataModel
import de.talvovio.meincongstar.core.network.mars.messageboard.MessageBoardMessageDetailDto
import de.talvovio.meincongstar.core.network.mars.messageboard.MessageBoardMessageDto
import de.talvovio.meincongstar.core.ui.components.DataVolumeIndicator
import kotlinx.coroutines.withContext
import obfuscated.AppDispatchers
import obfuscated.MessageBoardApi
import obfuscated.MessageBoardDataSource
import obfuscated.MessageBoardDetailMapper
import obfuscated.MessageBoardItem
import obfuscated.MessageBoardMessageDetail
import obfuscated.MessageBoardMessagesMapper
import obfuscated.PromotionShape
import obfuscated.Repository
import obfuscated.SpeedValue
import obfuscated.isWholeNumber
import javax.inject.Inject
import javax.inject.Singleton as AppScope

/**
 * One app-scoped instance, built by injection, holds the API client, the store for the stored IDs
 * and the cache-wiping model that the methods below use.
 */
@Repository
@AppScope
class MessageBoardRepository @Inject constructor(
    private val messageBoardApi: MessageBoardApi,
    private val systemDataStore: SystemDataStore,
    private val wipeDataModel: WipeDataModel,
    private val messageBoardMessagesMapper: MessageBoardMessagesMapper,
    private val messageBoardDetailMapper: MessageBoardDetailMapper,
) : MessageBoardDataSource {

    /**
     * Returns one MessageBoardItem per DTO, in the order the API returns them, so an empty
     * response gives an empty list. cacheControl is passed to the API unchanged, which lets the
     * caller choose the caching behaviour of the request. Exceptions from the ID check or from the
     * API reach the caller through withContext.
     */
    suspend fun fetchMessages(cacheControl: String): List<MessageBoardItem> =
        withContext(AppDispatchers.io) {
            // The check runs before either ID is read or sent. The text is handed to requireIds to
            // describe the case where the IDs are not set.
            systemDataStore.requireIds("customerId and contractId must be set to request messages")
            // The IDs are read after the check and inside the IO context, so each call uses the
            // values stored at that moment.
            val customerId = systemDataStore.customerId
            val contractId = systemDataStore.contractId
            // The request runs inside the IO context entered above, not on the caller's
            // dispatcher.
            val messages = messageBoardApi.getMessages(
                customerId = customerId,
                contractId = contractId,
                cacheControl = cacheControl
            )

            // The teaser image, background image and action are mapped only when the DTO has them.
            // Both images are copied the same way, using mimeType and url. The tracking
            // customerProcess takes incidentType when customerProcess is null.
            messages.map { dto ->
                MessageBoardItem(
                    id = dto.id,
                    title = dto.title,
                    description = dto.description,
                    textMaxWidth = dto.textMaxWidth,
                    teaserImage = dto.teaserImage?.let { img: MessageBoardMessageDto.Image ->
                        MessageBoardItem.Image(
                            mimeType = img.mimeType,
                            url = img.url
                        )
                    },
                    backgroundImage = dto.backgroundImage?.let { img: MessageBoardMessageDto.Image ->
                        MessageBoardItem.Image(
                            mimeType = img.mimeType,
                            url = img.url
                        )
                    },
                    action = dto.action?.let { act: MessageBoardMessageDto.Action ->
                        MessageBoardItem.Action(
                            label = act.label,
                            url = act.url
                        )
                    },
                    badge = dto.badge,
                    trackingData = MessageBoardItem.TrackingData(
                        templateName = dto.trackingData.templateName,
                        listPosition = dto.trackingData.listPosition,
                        variant = dto.trackingData.variant,
                        customerProcess = dto.trackingData.customerProcess
                            ?: dto.trackingData.incidentType
                    )
                )
            }
        }

    /**
     * Removes the cached entry keyed "/messages" through the wipe data model. No cached message
     * detail response is touched here.
     */
    override fun clearMessagesCache() {
        wipeDataModel.removeCacheEntry("/messages")
    }

    /**
     * Loads one message by id and builds its detail model. A response may carry dynamic content,
     * legacy HTML content, both or neither, and each part is mapped only when it is non-null.
     */
    suspend fun fetchMessageDetail(messageId: String): MessageBoardMessageDetail =
        withContext(AppDispatchers.io) {
            // This is the same precondition as the list fetch, with its own message. It runs
            // before the IDs are read.
            systemDataStore.requireIds("customerId and contractId must be set to request message detail")
            val customerId = systemDataStore.customerId
            val contractId = systemDataStore.contractId

            // messageId is sent as messageDetailId. Unlike the list call, no cache-control value
            // is passed here.
            val dto = messageBoardApi.getMessageDetail(
                customerId = customerId,
                contractId = contractId,
                messageDetailId = messageId
            )

            // dataVolume is always marked as a flat rate, whatever the response says. The
            // promotion shape "CIRCLE" gives the default PromotionShape, the two pointed variants
            // set the left or right tail, and any other string gives a null shape. The speed keeps
            // no decimal when the amount is whole: 50.0 becomes "50", while 7.5 becomes "7.5".
            // format uses the default locale, so the decimal separator follows it. Tracking fields
            // are renamed: templateName becomes teaserName, listPosition becomes teaserPlacement,
            // variant becomes teaserType, and customerProcess, or incidentType when it is null,
            // becomes teaserContent.
            return@withContext MessageBoardMessageDetail(
                id = dto.id,
                title = dto.title,
                description = dto.description,
                dynamicMessageContent = dto.dynamicMessageContent?.let { content: MessageBoardMessageDetailDto.DynamicMessageContent ->
                    MessageBoardMessageDetail.DynamicMessageContent(
                        backgroundImage = content.backgroundImage?.let { bg ->
                            MessageBoardMessageDetail.Image(
                                mimeType = bg.mimeType,
                                url = bg.url
                            )
                        },
                        usps = content.usps?.map { u: MessageBoardMessageDetailDto.DynamicMessageContent.Usp ->
                            MessageBoardMessageDetail.DynamicMessageContent.Usp(
                                type = u.type,
                                description = u.description,
                                additionalDescription = u.additionalDescription
                            )
                        },
                        recurringPrice = content.recurringPrice?.let { p ->
                            MessageBoardMessageDetail.DynamicMessageContent.Price(
                                durationLabel = p.durationLabel,
                                originalPrice = p.originalPrice,
                                chargedPrice = p.chargedPrice
                            )
                        },
                        dataVolume = content.dataVolume?.let { d ->
                            DataVolumeIndicator(
                                actual = DataVolumeIndicator.DataVolumeRange(
                                    unit = d.actual.unit,
                                    amount = d.actual.amount
                                ),
                                original = d.original?.let { orig ->
                                    DataVolumeIndicator.DataVolumeRange(
                                        unit = orig.unit,
                                        amount = orig.amount
                                    )
                                },
                                isFlatRateDataVolume = true
                            )
                        },
                        promotion = content.promotion?.let { promo: MessageBoardMessageDetailDto.DynamicMessageContent.Promotion ->
                            MessageBoardMessageDetail.DynamicMessageContent.Promotion(
                                prefix = promo.prefix,
                                value = promo.value,
                                suffix = promo.suffix,
                                shape = when(promo.shape) {
                                    "CIRCLE" -> PromotionShape()
                                    "CIRCLE_POINT_LOWER_LEFT" -> PromotionShape(alignTailLeft = true)
                                    "CIRCLE_POINT_LOWER_RIGHT" -> PromotionShape(alignTailRight = true)
                                    else -> null
                                }
                            )
                        },
                        transferSpeed = content.transferSpeed?.let { speed: MessageBoardMessageDetailDto.DynamicMessageContent.TransferSpeed ->
                            SpeedValue(
                                // whole numbers are shown without a decimal place
                                value = if (speed.maxDownload.amount.isWholeNumber()) {
                                    "%.0f".format(speed.maxDownload.amount)
                                } else {
                                    "%.1f".format(speed.maxDownload.amount)
                                },
                                unit = speed.maxDownload.unit
                            )
                        }
                    )
                },
                legacyMessageContent = dto.legacyMessageContent?.let { content: MessageBoardMessageDetailDto.LegacyMessageContent ->
                    MessageBoardMessageDetail.LegacyMessageContent(
                        bodyHtml = content.bodyHtml,
                        detailImage = content.detailImage?.let { img ->
                            MessageBoardMessageDetail.Image(
                                mimeType = img.mimeType,
                                url = img.url
                            )
                        }
                    )
                },
                action = dto.action?.let { act: MessageBoardMessageDetailDto.Action ->
                    MessageBoardMessageDetail.Action(
                        label = act.label,
                        url = act.url
                    )
                },
                trackingData = MessageBoardMessageDetail.TrackingData(
                    teaserName = dto.trackingData.templateName,
                    teaserPlacement = dto.trackingData.listPosition,
                    teaserType = dto.trackingData.variant,
                    teaserContent = dto.trackingData.customerProcess
                        ?: dto.trackingData.incidentType
                )
            )
        }
}
