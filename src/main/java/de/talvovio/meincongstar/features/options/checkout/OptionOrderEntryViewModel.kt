/*
 * Turns one option order entry into ready-made display values for a checkout row: the group name,
 * option name, description, info bubble text and a price block. Every value is computed once in
 * property initializers from the entry and the given Resources, so a changed entry needs a new
 * instance. The price block's click action hands the entry back through onSelect. Whether the row
 * is actionable depends only on onDismiss being given.
 */
package de.talvovio.meincongstar.features.options.checkout

import android.content.res.Resources
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import de.talvovio.meincongstar.features.options.mars.OptionGroupType.DATA as OPTION_GROUP_TYPE_DATA
import de.talvovio.meincongstar.features.options.mars.OptionGroupType.MUSIC as OPTION_GROUP_TYPE_MUSIC
import de.talvovio.meincongstar.features.options.mars.OptionGroupType.TELEPHONY_AND_SMS as OPTION_GROUP_TYPE_PHONE_SMS
import de.talvovio.meincongstar.features.options.mars.OptionGroupType.SMS as OPTION_GROUP_TYPE_SMS
import de.talvovio.meincongstar.features.options.mars.OptionGroupType.TELEPHONY as OPTION_GROUP_TYPE_TALKING
import de.talvovio.meincongstar.features.options.mars.OptionGroupType.VIDEO as OPTION_GROUP_TYPE_VIDEO
import de.talvovio.penny.R
import java.util.Locale
import obfuscated.DateFormatter
import obfuscated.Money
import obfuscated.OptionItem
import obfuscated.OptionOrderEntry
import obfuscated.PriceViewModel

class OptionOrderEntryViewModel(
    private val resources: Resources,
    private val optionOrderEntry: OptionOrderEntry,
    val onDismiss: (() -> Unit)?,
    val onSelect: ((OptionOrderEntry) -> Unit)?
) {
    /**
     * A null or unknown group type shows no group name.
     */
    val groupName = optionOrderEntry.groupType?.takeIf { it != OptionGroupType.UNKNOWN }?.let { resources.getString(it.label) }

    @DrawableRes
    private val groupIcon = when (optionOrderEntry.groupType) {
        OPTION_GROUP_TYPE_TALKING -> R.drawable.ic_phone_white
        OPTION_GROUP_TYPE_SMS -> R.drawable.ic_sms_white
        OPTION_GROUP_TYPE_DATA -> R.drawable.ic_surf_white
        OPTION_GROUP_TYPE_PHONE_SMS -> R.drawable.ic_phone_sms_white
        OPTION_GROUP_TYPE_MUSIC -> R.drawable.ic_music_white
        OPTION_GROUP_TYPE_VIDEO -> R.drawable.ic_video_white
        else -> -1 // use an id that is definitely not existing so it will be handled as "no resource"
    }

    init {
        if (groupIcon != -1) {
            ResourcesCompat.getDrawable(resources, groupIcon, null)?.setTint(ResourcesCompat.getColor(resources, R.color.on_background, null))
        }
    }

    val optionName: String = optionOrderEntry.availableOption.title
    /**
     * Only onDismiss decides this, so a row with onSelect but no onDismiss still reports false.
     */
    val isActionable: Boolean = onDismiss != null
    val hasDescription = !optionOrderEntry.description.isNullOrEmpty()
    val description: String? = optionOrderEntry.description
    /**
     * promotionalOffer may be null, and null counts as no promotion.
     */
    val isPromotion = optionOrderEntry.availableOption.promotionalOffer == true

    /**
     * Picks one of three bubble texts, checked in order: info with date, then info alone, then the
     * plain order text, so a date without info is not shown.
     */
    val infoText = optionOrderEntry.run {
        val date = date?.let { DateFormatter.formatter.format(it) }

        when {
            info != null && date != null -> resources.getString(
                R.string.info_bubble_option_change_with_date,
                date,
                info
            )

            info != null -> resources.getString(R.string.info_bubble_option_change_without_date, info)
            else -> resources.getString(R.string.info_bubble_option_order)
        }
    }

    val options: List<OptionItem>? = optionOrderEntry.availableOption.promotions
    /**
     * Entries without subText are dropped, so this list can be shorter than options; it is null
     * when there are no promotions.
     */
    val optionNames: List<String>? = options?.mapNotNull { it.subText }

    val priceViewModel: PriceViewModel = optionOrderEntry.availableOption.run {
        // The backend gives the prices in euro cent.
        val price = (chargedPriceInEuroCent ?: 0.0) / 100
        // Without an original price the old price equals the charged price, so no old price is
        // shown; for example, a charged price of 1999.0 with a null original gives 19.99 for both.
        val oldPrice = (originalPriceInEuroCent ?: chargedPriceInEuroCent ?: 0.0) / 100
        // The integer part comes from the same rounded text as the cents, so 9.995 gives "10".
        val amountFirst = String.format(Locale.GERMAN, "%.2f", price).split(",")[0]
        val amountLast = String.format(Locale.GERMAN, "%.2f", price).split(",")[1]
        val formattedNewPrice =
            if (price == oldPrice) null else String.format(Locale.GERMAN, "%.2f", oldPrice)
        // The click lambda reads onSelect when it runs, so a null onSelect makes the click do
        // nothing.
        PriceViewModel(
            resources.getText(R.string.total_price_title),
            ResourcesCompat.getColor(resources, R.color.promotion_description_text, null),
            ResourcesCompat.getColor(resources, R.color.secondary, null),
            ResourcesCompat.getColor(resources, R.color.background, null),
            { onSelect?.invoke(optionOrderEntry) },
            Money(
                "€",
                amountFirst,
                amountLast,
                oldPrice = formattedNewPrice,
                options = options
            )
        )
    }

    companion object

}
