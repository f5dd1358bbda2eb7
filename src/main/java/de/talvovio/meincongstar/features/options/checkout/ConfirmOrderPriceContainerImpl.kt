/*
 * Shows a total price inside a RelativeLayout. The inflated binding holds a label and a price
 * TextView, and setTotalPrice fills both with styled text. The price comes either from the first
 * totalPriceAttributes value in XML, read once at construction, or from a later setTotalPrice
 * call.
 */
package de.talvovio.meincongstar.features.options.checkout

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import de.talvovio.penny.R.styleable as Styleables
import de.talvovio.meincongstar.databinding.ConfirmOrderPostPaidMixerTotalPriceContainerBinding
import de.talvovio.penny.R

class ConfirmOrderPriceContainerImpl(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    /**
     * Declared above the init block, so the layout is inflated and attached before the XML price
     * is applied.
     */
    var binding: ConfirmOrderPostPaidMixerTotalPriceContainerBinding =
        DataBindingUtil.inflate(
            LayoutInflater.from(context), R.layout.confirm_order_post_paid_mixer_total_price_container, this,
            true
        )

    init {
        // Only index 0 is read. Without it, the texts stay empty until setTotalPrice is called,
        // and the typed array is recycled even if setting the price throws.
        val attributes = getContext().theme.obtainStyledAttributes(attrs, Styleables.totalPriceAttributes, 0, 0)
        try {
            if (attributes.hasValue(0)) {
                setTotalPrice(attributes.getFloat(0, 0f))
            }
        } finally {
            attributes.recycle()
        }
    }

    /**
     * Splits the styling at the end of the first euro symbol, with the price style up to and
     * including it and the period style after it. Example: a one-character symbol at index 5 gives
     * spans 0..6 and 6..length.
     */
    private fun createTotalPriceText(amount: Float): SpannableStringBuilder {
        val sbPrice = SpannableStringBuilder()
        val price = resources.getString(R.string.mixer_confirm_total_price, amount)
        val currency = resources.getString(R.string.euro_symbol)

        sbPrice.append(price)

        sbPrice.setSpan(
            TextAppearanceSpan(context, R.style.Talvovio_Option_List_Price),
            0,
            price.indexOf(currency) + currency.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        sbPrice.setSpan(
            TextAppearanceSpan(context, R.style.Talvovio_Option_List_Period),
            price.indexOf(currency) + currency.length,
            price.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return sbPrice
    }

    private fun getStyledPriceLabel(): SpannableStringBuilder {
        val sb = SpannableStringBuilder()
        val label = resources.getString(R.string.mixer_confirm_total_price_label)
        sb.append(label)
        // Only characters 0 to 13 of the label get the price style.
        sb.setSpan(
            TextAppearanceSpan(context, R.style.Talvovio_Option_List_Price),
            0,
            13,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return sb
    }

    fun setTotalPrice(amount: Float) {
        binding.totalPriceLabel.setText(getStyledPriceLabel(), TextView.BufferType.SPANNABLE)
        binding.totalPriceText.setText(createTotalPriceText(amount), TextView.BufferType.SPANNABLE)
    }

    companion object
}
