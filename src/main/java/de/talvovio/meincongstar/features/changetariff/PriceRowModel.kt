package de.talvovio.meincongstar.features.changetariff

import androidx.annotation.ColorInt
import androidx.lifecycle.MutableLiveData

/**
 * A row of a price (change_tariff_price): its title, the price with its duration, a promotion's
 * original price struck through, in the given colours. The price follows [setPrice].
 */
class PriceRowModel(
    val title: CharSequence,
    @ColorInt val textColor: Int,
    @ColorInt val priceColor: Int,
    @ColorInt val backgroundColor: Int
) {
    val price = MutableLiveData<ChangeTariffData.Price?>(null)

    fun setPrice(price: ChangeTariffData.Price) {
        this.price.value = price
    }
}
