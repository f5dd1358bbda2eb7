/*
 * Builds every display value for one checkout entry when it is constructed: group label, icon,
 * color, unit, title, styled main content, price headline, option description and the change info
 * bubble. Each value comes from the CheckoutEntry, the service presentation and resources. The
 * private flags are read through public getters. Footnotes and the product information sheet URL
 * are not bound directly; they are pushed to their live events only when loadFootnotes or
 * requestProductInformationSheet is called.
 */
package de.talvovio.meincongstar.features.options.checkout

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.Spanned
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.TextAppearanceSpan
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModel
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.features.main.mars.ServicePresentation
import de.talvovio.meincongstar.features.options.OptionDescriptionUtil
import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import de.talvovio.meincongstar.features.options.mixer.MixerBubbleTextStyleUtil
import de.talvovio.meincongstar.shared.database.Footnote
import de.talvovio.meincongstar.shared.util.DrawableUtils
import de.talvovio.meincongstar.shared.util.FeedbackTextBuilder
import de.talvovio.meincongstar.shared.util.ResourceFormatter
import de.talvovio.penny.R
import kotlin.math.max

/**
 * The context is not stored, so every value that needs resources is resolved in init and
 * afterwards only read.
 */
class CheckoutEntryViewModel(
    context: Context,
    private val checkoutEntry: CheckoutEntry,
    servicePresentation: ServicePresentation,
    private val productInformationSheetURLString: String?
) : ViewModel() {

    /**
     * This is initialized above the init block and therefore before it runs, which the color
     * selection in init relies on.
     */
    val isMadeira = servicePresentation == ServicePresentation.MADEIRA

    @StringRes private val contingentUnitStringRes: Int

    val groupTypeRepresentation: String

    val groupTypeLabel: CharSequence

    val displayTitle: String

    val mainContentText: Spannable

    val changeInfoBubble: Spanned

    val optionDescription: Spannable

    @DrawableRes
    private val iconResId: Int

    @ColorInt
    val color: Int

    val icon: Drawable?

    private val showIcon: Boolean

    private val notClassic: Boolean

    private val hasProductInformationSheet: Boolean

    val isClassic: Boolean

    private val hasMainContent: Boolean

    private val promotionalOffer: Boolean

    val totalPriceTitle: SpannableStringBuilder

    private val presentationNotClassic: Boolean

    private val contingentUnitText: String

    val hasPriceUnit: Boolean

    private val showFootnotes: Boolean

    /**
     * loadFootnotes posts the entry's footnotes here, and an empty list when the entry has none.
     */
    val footnotesLiveData = SingleLiveEvent<Collection<Footnote>>()

    val productInformationSheetLiveData = SingleLiveEvent<String>()

    fun loadFootnotes() {
        footnotesLiveData.setValue(checkoutEntry.footnotes ?: listOf())
    }

    val isNotClassicPresentation: Boolean
        get() = notClassic

    val hasMainContentText: Boolean
        get() = hasMainContent

    val showsFootnotes: Boolean
        get() = showFootnotes

    /**
     * The URL is posted even when it is null, so callers can check hasProductInformationSheetUrl
     * first.
     */
    fun requestProductInformationSheet() {
        productInformationSheetLiveData.setValue(productInformationSheetURLString)
    }

    val hasProductInformationSheetUrl: Boolean
        get() = hasProductInformationSheet

    val hasIcon: Boolean
        get() = showIcon

    val isPromotionalOffer: Boolean
        get() = promotionalOffer

    val isPresentationNotClassic: Boolean
        get() = presentationNotClassic

    init {

        /* Get group type representations */
        groupTypeRepresentation = (checkoutEntry.groupType?.stringRepresentation
            ?: OptionGroupType.UNKNOWN.stringRepresentation)

        /* Get the group type icon */
        iconResId = when (checkoutEntry.groupType) {
            // The drawable id -1 marks group types without an icon, including a null group type.
            OptionGroupType.TELEPHONY -> R.drawable.ic_phone
            OptionGroupType.SMS -> R.drawable.ic_sms
            OptionGroupType.TALVOVIO_TO_TALVOVIO -> R.drawable.ic_talvovio_to_talvovio
            OptionGroupType.DATA -> R.drawable.ic_data
            OptionGroupType.TELEPHONY_AND_SMS -> R.drawable.ic_phone_sms_white
            else -> -1
        }

        // An icon needs both a non-CLASSIC presentation and a known drawable; for example, DATA
        // under CLASSIC shows none.
        showIcon = servicePresentation != ServicePresentation.CLASSIC && iconResId != -1

        /* Get image */
        icon = if (showIcon) {
            ContextCompat.getDrawable(context, iconResId)
        } else {
            null
        }

        notClassic = servicePresentation != ServicePresentation.CLASSIC

        /* Determine the group color */
        val colorResId = when (checkoutEntry.groupType) {
            // TALVOVIO_TO_TALVOVIO and TELEPHONY_AND_SMS have icons but fall through to the
            // default group color.
            OptionGroupType.TELEPHONY -> if (isMadeira) R.color.mixer_prepaid_phone_calls else R.color.mixer_postpaid_phone_calls
            OptionGroupType.SMS -> if (isMadeira) R.color.mixer_prepaid_sms else R.color.mixer_postpaid_sms
            OptionGroupType.DATA -> if (isMadeira) R.color.mixer_prepaid_data else R.color.mixer_postpaid_data
            else -> R.color.option_group_default
        }
        color = ContextCompat.getColor(context, colorResId)

        /* Get group type label */
        groupTypeLabel = checkoutEntry.groupType?.let {
            // A label value of -1 means there is no string resource, so the enum constant's name
            // is shown; a null group type yields an empty label.
            if (it.label == -1) {
                it.name
            } else {
                context.getText(it.label)
            }
        } ?: ""

        /* Get the contingent unit */
        contingentUnitStringRes = when (checkoutEntry.groupType) {
            // Both the telephony group and TALVOVIO_TO_TALVOVIO count in minutes; unknown groups
            // use R.string.empty.
            OptionGroupType.TELEPHONY, OptionGroupType.TALVOVIO_TO_TALVOVIO -> R.string.minutes_abbreviated
            OptionGroupType.SMS -> R.string.sms
            OptionGroupType.DATA -> R.string.mb
            else -> R.string.empty
        }

        // Without a title, the fallback text is formatted with the group's unit, for example the
        // SMS unit string for an SMS entry.
        displayTitle = checkoutEntry.optionTitle ?: context.getString(
            R.string.confirm_order_null_option,
            context.getString(contingentUnitStringRes)
        )

        hasProductInformationSheet = productInformationSheetURLString != null

        /* Convert the main content from HTML */
        val mainContent = checkoutEntry.mainContent
        hasMainContent = (mainContent != null) && mainContent.isNotEmpty()
        // Null content is parsed as an empty string so the icon and span steps below still run;
        // hasMainContent tells the view whether anything is there.
        val mainInfoContentWithCorrectLineBreaks = FeedbackTextBuilder.fromHtml(
            mainContent ?: "", context,
            HtmlCompat.FROM_HTML_MODE_COMPACT
        )

        /* Get check mark and size it to the default text size */
        val checkMarkBitmap = DrawableUtils.getDrawable(context, R.drawable.ic_check_mark_small_white)
        // A throwaway TextView supplies the default text size in pixels. The check mark is sized
        // as a square of that size, and insertIcon pads it by info_icon_width minus the text size,
        // clamped at 0. For example, a width of 48 px with 42 px text gives 6 px of padding.
        val textView = TextView(context)
        val textSize = textView.textSize.toInt()
        checkMarkBitmap.setBounds(0, 0, textSize, textSize)

        /* Add the check mark to the main content, padded up to the info icon width */
        var mainContentWithIcons = FeedbackTextBuilder.insertIcon(
            mainInfoContentWithCorrectLineBreaks,
            checkMarkBitmap,
            max(
                0,
                context.resources.getDimensionPixelOffset(R.dimen.info_icon_width) - textSize
            )
        )

        /* Remove all relative size spans */
        val unnecessarySpans = mainContentWithIcons.getSpans(
            0, mainContentWithIcons.length,
            RelativeSizeSpan::class.java
        )
        // Dropping RelativeSizeSpans from the parsed HTML keeps the whole main content at the
        // view's own text size.
        for (unnecessarySpan in unnecessarySpans) {
            mainContentWithIcons.removeSpan(unnecessarySpan)
        }

        /* Make sure the main content text does not end in a new line */
        if (mainContentWithIcons.toString().endsWith("\n")) {
            // The copy omits only the last character, so exactly one trailing newline is removed
            // and "a\n\n" keeps one.
            mainContentWithIcons = SpannableStringBuilder(
                mainContentWithIcons, 0,
                mainContentWithIcons.length - 1
            )
        }

        mainContentText = mainContentWithIcons

        // isClassic is the exact inverse of notClassic and presentationNotClassic.
        isClassic = servicePresentation == ServicePresentation.CLASSIC

        /* Total price headline */
        totalPriceTitle =
            SpannableStringBuilder(context.getString(R.string.change_tariff_total_price_title))
        // The price style covers characters 0 to 12, so the title string must be at least 12
        // characters long.
        totalPriceTitle.setSpan(
            TextAppearanceSpan(context, R.style.Talvovio_Option_List_Price),
            0,
            12,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The description is built only when an available option exists; otherwise it is an empty
        // spannable.
        optionDescription = checkoutEntry.availableOption?.let {
            OptionDescriptionUtil.createDescription(it, context)
        } ?: SpannableString("")

        // A missing option or missing flag counts as no promotional offer.
        promotionalOffer = checkoutEntry.availableOption?.option?.promotionalOffer ?: false

        hasPriceUnit = checkoutEntry.availableOption?.priceUnit != null

        // The elvis operator binds tighter than &&, so footnotes show only when a price unit
        // exists and the list is non-null and non-empty.
        showFootnotes = hasPriceUnit && checkoutEntry.footnotes?.isNotEmpty() ?: false

        presentationNotClassic = servicePresentation != ServicePresentation.CLASSIC

        // An explicit unit on the entry overrides the group's default unit.
        contingentUnitText = checkoutEntry.contingentUnit ?: context.getString(contingentUnitStringRes)

        val earliestChangeDate = checkoutEntry.earliestChangeDate
        // A null amount becomes "0", matching the default in CheckoutEntry.
        val contingentAmount = checkoutEntry.contingentAmount ?: "0"
        // Without an earliest change date the bubble uses the order text; with a date it uses the
        // change text, styled with the amount, unit and date.
        changeInfoBubble = if (earliestChangeDate == null) {
            ResourceFormatter.format(
                context,
                R.string.mixer_info_bubble_option_order,
                contingentAmount,
                contingentUnitText
            )
        } else {
            MixerBubbleTextStyleUtil.getStyledText(
                context, R.string.mixer_info_bubble_option_change,
                contingentAmount, contingentUnitText, earliestChangeDate
            )
        }
    }
}
