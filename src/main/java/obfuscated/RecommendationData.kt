/*
 * Groups recommendation text, bullets, footnotes, optional share message, code and links,
 * recurring costs and discount levels into nested data classes; footnotes hold database Footnote
 * entries under the DiscountItem alias, and defaults let RecommendationData() be built with no
 * arguments.
 */
package obfuscated

import android.os.Parcelable
import de.talvovio.meincongstar.shared.database.Footnote as DiscountItem
import de.talvovio.meincongstar.features.recommend.data.DiscountStatus
import kotlinx.parcelize.Parcelize

data class RecommendationData(
    val title: String = "",
    val description: String = "",
    val bullets: List<Bullet> = emptyList(),
    val footnotes: List<DiscountItem> = emptyList(),
    val shareMessage: String? = null,
    val code: String? = null,
    val links: RecommendationLinks? = null,
    val recurringCosts: RecurringCosts = RecurringCosts(),
    val friendZone: FriendZone = FriendZone(),
) {
    data class Bullet(
        val description: String = "",
    )

    data class RecommendationLinks(
        val faq: Link? = null,
    )

    /**
     * The default RecurringPrice is built with an empty string and two zero amounts.
     */
    data class RecurringCosts(
        val recurringPrice: RecurringPrice = RecurringPrice("", 0.0, 0.0),
        val bullets: List<Bullet> = emptyList(),
    )

    data class FriendZone(
        val title: String = "",
        val description: String = "",
        val teaserTitle: String = "",
        val discountLevels: List<DiscountLevel> = emptyList(),
    ) {
        /**
         * Only DiscountLevel is Parcelable, via Parcelize; it has no defaults, so all five fields
         * must be supplied.
         */
        @Parcelize
        data class DiscountLevel(
            val position: Int,
            val title: String,
            val description: String,
            val formattedPrice: FormattedPrice,
            val status: DiscountStatus
        ) : Parcelable

    }

}
