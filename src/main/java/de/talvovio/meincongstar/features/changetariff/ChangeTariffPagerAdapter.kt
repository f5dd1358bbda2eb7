/*
 * Builds one ViewPager page per entry of items, a product page or a placeholder page, picked by
 * the entry's class. Clicks go out through the ProductPagerCallbacks from setCallbacks (footnotes,
 * deep link, chosen product) and, on the placeholder, through the ResetPositionsCallbacks.
 * Listeners are read at click time, so they may be set after the pages exist.
 */
package de.talvovio.meincongstar.features.changetariff

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import de.talvovio.meincongstar.features.contracts.mars.ContractType
import de.talvovio.penny.R

/**
 * The pages of the products a contract can change to: one per product (name, price, bullet points,
 * footnotes and the button that chooses it) and a [PlaceholderItem] page that leads to the
 * products of the other contract type.
 */
class ChangeTariffPagerAdapter(
    private val context: Context,
    changeTariffProducts: MutableList<Any>
) : PagerAdapter() {

    /**
     * The constructor's list is kept as given, not copied; only setItems replaces it.
     */
    var items: List<Any> = changeTariffProducts
        private set

    private var callbacks: ProductPagerCallbacks? = null
    private var resetListener: ResetPositionsCallbacks? = null

    /**
     * After this notification the pager asks getItemPosition for each page, and POSITION_NONE
     * makes it destroy and re-instantiate all of them.
     */
    fun setItems(items: List<Any>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setCallbacks(callbacks: ProductPagerCallbacks) {
        this.callbacks = callbacks
    }

    fun setResetListener(resetListener: ResetPositionsCallbacks) {
        this.resetListener = resetListener
    }

    override fun getCount(): Int = items.size

    /**
     * instantiateItem returns the page view itself as the key, so identity decides the match.
     */
    override fun isViewFromObject(view: View, page: Any): Boolean = view === page

    /** Pages are built anew when the items change. */
    override fun getItemPosition(page: Any): Int = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Only Product and PlaceholderItem entries are accepted; any other entry throws once its
        // page is built.
        val page = when (val item = items[position]) {
            is ChangeTariffData.Product -> createProductPage(container, item)
            is PlaceholderItem -> createPlaceholderPage(container, item)
            else -> throw IllegalStateException("Unknown page item $item")
        }
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
        container.removeView(page as View)
    }

    private fun createProductPage(container: ViewGroup, product: ChangeTariffData.Product): View {
        val page = LayoutInflater.from(context).inflate(R.layout.change_tariff_product, container, false)
        // The colour depends on contract type and homespot flag, and it tints both the header and
        // the select button.
        val color = ContextCompat.getColor(context, ChangeTariffStyles.contractColorRes(product.type, product.isHomespot))
        page.findViewById<View>(R.id.change_tariff_product_header)!!.setBackgroundColor(color)
        page.findViewById<TextView>(R.id.change_tariff_product_name)!!.text = product.name
        page.findViewById<TextView>(R.id.change_tariff_product_subtitle)!!.text = product.subtitle
        // Without a price the text is null and stays empty; with one, integer 9 and fraction 99
        // fill the format string.
        page.findViewById<TextView>(R.id.change_tariff_product_price_text)!!.text = product.price?.let {
            context.getString(R.string.change_tariff_price_in_euros, it.chargedPriceInteger, it.chargedPriceFraction)
        }
        page.findViewById<View>(R.id.change_tariff_product_promotion_hint)!!.visibility =
            if (product.isPromotionalOffer) View.VISIBLE else View.GONE
        val bullets = page.findViewById<LinearLayout>(R.id.change_tariff_product_bullets)!!
        product.bullets.orEmpty().forEach { bullet ->
            bullets.addView(TextView(context).apply { text = bullet.description })
        }
        page.findViewById<View>(R.id.change_tariff_product_footnotes)!!.apply {
            visibility = if (product.footnotes.isNullOrEmpty()) View.GONE else View.VISIBLE
            // Null footnotes reach the listener as an empty list, though the view is hidden in
            // that case.
            setOnClickListener { callbacks?.footnotesListener?.invoke(product.footnotes.orEmpty()) }
        }
        page.findViewById<TextView>(R.id.change_tariff_product_add_mobile)!!.apply {
            val url = product.addMobileUrl
            visibility = if (url.isNullOrEmpty()) View.GONE else View.VISIBLE
            // The URL is captured when the page is built; a click does nothing if it is null.
            setOnClickListener { url?.let { callbacks?.deeplinkListener?.invoke(it) } }
        }
        page.findViewById<Button>(R.id.change_tariff_product_select)!!.apply {
            backgroundTintList = android.content.res.ColorStateList.valueOf(color)
            setOnClickListener { callbacks?.productSelectedListener?.invoke(product) }
        }
        return page
    }

    private fun createPlaceholderPage(container: ViewGroup, item: PlaceholderItem): View {
        val page = LayoutInflater.from(context).inflate(R.layout.change_tariff_placeholder, container, false)
        // A prepaid placeholder points to postpaid products; every other type, null included,
        // points to prepaid.
        page.findViewById<TextView>(R.id.change_tariff_placeholder_text)!!.setText(
            if (item.contractType == ContractType.PRE_PAID) R.string.change_tariff_placeholder_to_postpaid
            else R.string.change_tariff_placeholder_to_prepaid
        )
        // The reset callback gets no argument, so the listener alone decides what to show next.
        page.findViewById<Button>(R.id.change_tariff_placeholder_button)!!.setOnClickListener {
            resetListener?.resetPositionsListener?.invoke()
        }
        return page
    }
}
