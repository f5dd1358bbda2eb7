package de.talvovio.meincongstar.features.changetariff

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import de.talvovio.meincongstar.features.contracts.mars.ContractType
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.database.Footnote
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedViews
import de.talvovio.meincongstar.shared.ui.dialogs.FullscreenDialog
import de.talvovio.meincongstar.shared.util.DrawableUtils
import de.talvovio.meincongstar.shared.util.FootnoteFormatter
import de.talvovio.penny.R
import java.util.Locale

/**
 * The steps of a tariff change after the product was chosen (configuring its options, the
 * shopping cart): the choice so far ([viewModel]), its colours, options and total price, and the
 * parts every step shows (bullet points, promotions, footnotes).
 */
abstract class ChangeTariffBaseActivity : BaseActivity() {

    lateinit var viewModel: ChangeTariffConfiguratorViewModel

    val selectedProduct: ChangeTariffData.Product?
        get() = viewModel.selectedProduct

    val selectedOptionIds: LinkedHashSet<String>
        get() = viewModel.selectedOptionIds ?: LinkedHashSet()

    val selectedFlexOptionIds: LinkedHashSet<String>?
        get() = viewModel.selectedFlexOptionIds

    val sourceContract: ChangeTariffData.CurrentContract?
        get() = viewModel.sourceContract

    val contractType: ContractType?
        get() = viewModel.contractType

    val iban: String?
        get() = viewModel.iban

    /** The colour of the chosen product, on which [textColor] is readable. */
    @get:ColorInt
    val productColor: Int
        get() = viewModel.productColor

    @get:ColorInt
    val textColor: Int
        get() = viewModel.textColor

    /** The total price is shown in the text colour on the product colour. */
    @get:ColorInt
    val totalPriceColor: Int
        get() = textColor

    @get:ColorInt
    val buttonColor: Int
        get() = productColor

    /** The chosen options, in the order of the product's option groups. */
    val selectedOptions: List<ChangeTariffData.Option>
        get() = allOptions().filter { it.id in selectedOptionIds }

    fun productName(): String = selectedProduct?.name.orEmpty()

    /** All options of the chosen product, group by group. */
    fun allOptions(): List<ChangeTariffData.Option> =
        selectedProduct?.optionGroups.orEmpty().flatMap { getOptionsOf(it) }

    fun getOptionsOf(group: ChangeTariffData.OptionGroup): List<ChangeTariffData.Option> =
        group.subGroups.orEmpty().flatMap { it.options.orEmpty() }

    fun findOptionGroup(option: ChangeTariffData.Option?): ChangeTariffData.OptionGroup? =
        selectedProduct?.optionGroups?.find { it.id == option?.groupId }

    /**
     * The monthly price of the product with the chosen options, e.g. 9.99 and 2.00 give 11.99; it
     * is handed to [onPriceChanged] as well.
     */
    fun totalPrice(): ChangeTariffData.Price {
        val productPrice = selectedProduct?.price
        val sum = (productPrice?.chargedPrice ?: 0.0) + selectedOptions.sumOf { it.recurringPrice.chargedPrice }
        val (integer, fraction) = String.format(Locale.GERMANY, "%.2f", sum).split(',')
        val price = ChangeTariffData.Price(
            durationLabel = productPrice?.durationLabel,
            chargedPriceInteger = integer,
            chargedPriceFraction = fraction,
            chargedPrice = sum,
            originalPrice = sum,
            promotions = collectPromotions(selectedProduct, selectedOptions)
        )
        onPriceChanged(price)
        return price
    }

    /** Called with every new total price. */
    open fun onPriceChanged(result: ChangeTariffData.Price) {}

    /** Dark text on the light prepaid colour, white text on the others. */
    @ColorRes
    fun textColorResId(context: Context, type: ContractType?): Int =
        if (type == ContractType.PRE_PAID) R.color.text_color_dark else R.color.text_color_white

    @ColorRes
    fun tabIndicatorColorResId(): Int = viewModel.productColorResId

    /** One row per bullet point of [product], with a check mark in [color]. */
    fun addBullets(container: ViewGroup, product: ChangeTariffData.Product, @ColorInt color: Int, @ColorInt textColor: Int) {
        val checkMark = DrawableUtils.tint(DrawableUtils.getDrawable(this, R.drawable.ic_check_mark_small_white), color)
        product.bullets.orEmpty().forEach { bullet ->
            val row = LayoutInflater.from(this).inflate(R.layout.change_tariff_bullet, container, false) as TextView
            row.text = bullet.description
            row.setTextColor(textColor)
            DrawableUtils.setStartDrawable(row, checkMark)
            container.addView(row)
        }
    }

    /** The promotions of [product]; none when it is the tariff the contract already has. */
    fun getPromotions(product: ChangeTariffData.Product?, contract: ChangeTariffData.CurrentContract?): List<ChangeTariffData.Promotion> =
        if (product == null || product.name == contract?.name) emptyList() else product.price?.promotions.orEmpty()

    /** The promotions of [product] and of the chosen [options]. */
    fun collectPromotions(product: ChangeTariffData.Product?, options: List<ChangeTariffData.Option>): List<ChangeTariffData.Promotion> =
        product?.price?.promotions.orEmpty() + options.flatMap { it.recurringPrice.promotions.orEmpty() }

    /**
     * One row per promotion in [container], its name in [nameColorRes] and its description in
     * [descriptionColorRes]; without promotions the [views] that belong to them are hidden.
     */
    fun setupPromotionsView(
        views: List<View>,
        container: ViewGroup,
        promotions: List<ChangeTariffData.Promotion>,
        @ColorRes nameColorRes: Int,
        @ColorRes descriptionColorRes: Int
    ) {
        views.forEach { it.visibility = if (promotions.isEmpty()) View.GONE else View.VISIBLE }
        promotions.forEach { promotion ->
            val row = LayoutInflater.from(this).inflate(R.layout.change_tariff_promotion, container, false)
            row.findViewById<TextView>(R.id.change_tariff_promotion_name)!!.apply {
                text = promotion.campaignName
                setTextColor(ContextCompat.getColor(context, nameColorRes))
            }
            row.findViewById<TextView>(R.id.change_tariff_promotion_description)!!.apply {
                text = promotion.description
                setTextColor(ContextCompat.getColor(context, descriptionColorRes))
            }
            container.addView(row)
        }
    }

    /** Shows [footnotes] in the full-screen dialog, its links in [color]. */
    fun showFootnoteDialog(footnotes: List<Footnote>, @ColorInt color: Int) {
        startActivity(Intent(this, FullscreenDialog::class.java).apply {
            putExtra("fullscreen dialog title", footnotes.firstOrNull()?.title ?: getString(R.string.footnotes_title))
            putExtra("fullscreen dialog content", FootnoteFormatter.format(footnotes))
            putExtra("fullscreen dialog tracked view", LegacyTrackedViews.PRODUCT_CHANGE_FOOTNOTE_VIEW)
            putExtra("fullscreen dialog link color", color)
        })
    }
}
