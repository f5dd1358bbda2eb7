/*
 * Fetches recommendation data for the stored customer and contract from the protected API and maps
 * each response into a domain model. Both methods run on the IO dispatcher and call requireIds
 * before reading the IDs and calling the API. getRecommendationData builds a nested model. It
 * holds plain bullets, footnotes as discount items, an optional FAQ link and recurring costs. It
 * also holds friend-zone discount levels with formatted prices and a status parsed from text.
 */
package de.talvovio.meincongstar.features.recommend.data

import de.talvovio.meincongstar.core.SystemDataStore
import kotlinx.coroutines.withContext
import java.math.BigDecimal
import obfuscated.AppDispatchers
import de.talvovio.meincongstar.shared.util.PriceFormatter
import javax.inject.Inject
import obfuscated.FormattedPrice
import obfuscated.ProtectedApiService
import obfuscated.RecommendationCode
import obfuscated.RecommendationData
import obfuscated.RecurringPrice
import obfuscated.toDiscountItem
import obfuscated.link

/**
 * The [RecommendationRepository] is responsible for implementing the logic to get the needed data
 * from the backend.
 */
class RecommendationRepository @Inject constructor(
    private val protectedServices: ProtectedApiService,
    private val systemDataStore: SystemDataStore,
) {

    /**
     * The return type is inferred as RecommendationCode from the last expression of the block.
     */
    suspend fun createRecommendationCode() =
        withContext(AppDispatchers.io) {
            // The check comes before the reads below; its message names -1 as the value the IDs
            // must not have.
            systemDataStore.requireIds("customerId and contractId cannot be -1 when fetching recommendation code!")
            val customerId = systemDataStore.customerId
            val contractId = systemDataStore.contractId
            val dto = protectedServices.api.getRecommendationCode(customerId, contractId)
            // Only the code and share message are kept from the response.
            RecommendationCode(
                code = dto.code,
                shareMessage = dto.shareMessage,
            )
        }

    suspend fun getRecommendationData(): RecommendationData =
        withContext(AppDispatchers.io) {
            systemDataStore.requireIds("customerId and contractId cannot be -1 when fetching recommendation data!")
            val customerId = systemDataStore.customerId
            val contractId = systemDataStore.contractId
            val dto =
                protectedServices.api.getRecommendation(
                    customerId,
                    contractId,
                )
            // A null description becomes an empty string, while links stays null when the response
            // has none.
            RecommendationData(
                title = dto.title,
                description = dto.description.orEmpty(),
                bullets =
                    dto.bullets.map {
                        RecommendationData.Bullet(
                            description = it.description,
                        )
                    },
                footnotes = dto.footnotes.map { it.toDiscountItem() },
                shareMessage = dto.shareMessage,
                code = dto.code,
                links = dto.links?.let {
                    // The FAQ link is optional too, so links can exist with faq set to null.
                    RecommendationData.RecommendationLinks(
                        faq = it.faq?.link(),
                    )
                },
                recurringCosts =
                    RecommendationData.RecurringCosts(
                        recurringPrice =
                            RecurringPrice(
                                durationLabel = dto.recurringCosts.recurringPrice.durationLabel,
                                originalPrice = dto.recurringCosts.recurringPrice.originalPrice,
                                chargedPrice = dto.recurringCosts.recurringPrice.chargedPrice,
                            ),
                        bullets =
                            dto.recurringCosts.bullets.map {
                                // Recurring-cost bullets are mapped the same way as the top-level
                                // bullets.
                                RecommendationData.Bullet(
                                    description = it.description,
                                )
                            },
                    ),
                friendZone =
                    RecommendationData.FriendZone(
                        title = dto.friendZone.title,
                        description = dto.friendZone.description,
                        teaserTitle = dto.friendZone.teaserTitle,
                        discountLevels =
                            dto.friendZone.discountLevels.mapIndexed { index, discountLevel ->
                                val totalAmount = BigDecimal.valueOf(discountLevel.amount)
                                // position is the index in response order, so the first level gets
                                // 0. toInt() drops any fractional part of the amount, so 4.5 gives
                                // "4", while formatPrice receives the full value. The status must
                                // equal an enum constant's name exactly, case included. Any other
                                // text, such as a lowercase spelling, falls back to UNKNOWN.
                                RecommendationData.FriendZone.DiscountLevel(
                                    position = index,
                                    title = discountLevel.title,
                                    description = discountLevel.description,
                                    formattedPrice =
                                        FormattedPrice(
                                            totalAmount = totalAmount.toInt().toString(),
                                            formattedFullPrice =
                                                PriceFormatter.formatPrice(totalAmount),
                                            durationLabel = discountLevel.durationLabel,
                                        ),
                                    status =
                                        DiscountStatus.entries.find { entry -> entry.name == discountLevel.status }
                                            ?: DiscountStatus.UNKNOWN,
                                )
                            },
                    ),
            )
        }
}
