package de.talvovio.meincongstar.features.changetariff

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import de.talvovio.meincongstar.AppInitializer
import de.talvovio.meincongstar.features.contracts.mars.ContractType
import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import de.talvovio.meincongstar.shared.util.DrawableUtils
import de.talvovio.penny.R

/**
 * The colours and icons of the tariff change: prepaid products in the prepaid colour, postpaid
 * products in the postpaid colour, home (DSL) products in their own.
 */
object ChangeTariffStyles {

    @ColorRes
    fun contractColorRes(type: ContractType?, isHomespot: Boolean): Int = when {
        type == ContractType.PRE_PAID -> R.color.talvovio_primary_prepaid
        isHomespot -> R.color.talvovio_primary_homespot
        else -> R.color.talvovio_primary_postpaid
    }

    /** The tint of the first step of an order's state. */
    @ColorInt
    fun bulletTint(type: ContractType?, isHomespot: Boolean): Int = contractColor(type, isHomespot)

    @ColorInt
    fun doneButtonColor(type: ContractType?, isHomespot: Boolean): Int = contractColor(type, isHomespot)

    /** Texts on the contract colour are white. */
    @ColorInt
    fun doneButtonTextColor(context: Context, type: ContractType?): Int =
        ContextCompat.getColor(context, R.color.text_color_white)

    @ColorInt
    fun getPriceColor(type: ContractType?, isHomespot: Boolean): Int = contractColor(type, isHomespot)

    /** The icon of an option group in [color]. */
    fun getIconDrawable(context: Context, groupType: OptionGroupType?, @ColorInt color: Int): Drawable {
        val icon = when (groupType) {
            OptionGroupType.TELEPHONY, OptionGroupType.TALVOVIO_TO_TALVOVIO -> R.drawable.ic_phone
            OptionGroupType.SMS -> R.drawable.ic_sms
            OptionGroupType.DATA -> R.drawable.ic_data
            else -> R.drawable.ic_info_white
        }
        return DrawableUtils.tint(DrawableUtils.getDrawable(context, icon), color)
    }

    @ColorInt
    private fun contractColor(type: ContractType?, isHomespot: Boolean): Int =
        ContextCompat.getColor(AppInitializer.appContext, contractColorRes(type, isHomespot))
}
