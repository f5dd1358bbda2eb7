/*
 * Holds a bookable option offer as a mutable, parcelable data class that Gson can fill from JSON,
 * with a builder for stepwise construction. toBuilder copies every field into a fresh builder from
 * the companion's builder(), and build() turns the builder's fields back into a new instance, so a
 * copy can be edited without touching the original.
 */
package de.talvovio.meincongstar.shared.database

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import de.talvovio.meincongstar.features.options.mars.AvailableOptionState
import de.talvovio.meincongstar.features.options.mars.OptionHolder

import kotlinx.android.parcel.Parcelize

/**
 * Gson reads price from the chargedPrice key and also accepts price as an alternate key; option
 * implements the OptionHolder property.
 */
@Parcelize
data class AvailableOption(

        override var option: Option? = null,

        var optionId: String = "",

        var replaces: String? = null,

        @SerializedName(alternate = ["price"], value = "chargedPrice")
        var price: Float? = null,

        var priceUnit: String? = null,

        var originalPrice: Float? = null,

        var bookable: AvailableOptionState? = null

) : Parcelable, OptionHolder {

    fun toBuilder(): AvailableOptionBuilder = builder()
            .option(option)
            .optionId(optionId)
            .replaces(replaces)
            .price(price)
            .priceUnit(priceUnit)
            .originalPrice(originalPrice)
            .bookable(bookable)

    //-----------------------------------------------------------------------------------------------//
    // Builder
    //-----------------------------------------------------------------------------------------------//

    class AvailableOptionBuilder {

        private var option: Option? = null

        private var optionId: String = ""

        private var replaces: String? = null

        // Unlike the data class default of null, the builder starts price at 0.0f, so build()
        // without a price() call yields a price of 0.0f.
        private var price: Float? = 0.0f

        private var priceUnit: String? = null

        private var originalPrice: Float? = null

        private var bookable: AvailableOptionState? = null

        fun build() = AvailableOption(
                option = option,
                optionId = optionId,
                replaces = replaces,
                price = price,
                priceUnit = priceUnit,
                originalPrice = originalPrice,
                bookable = bookable
        )

        // Each setter assigns its field and returns this builder through apply, so calls chain,
        // e.g. builder().optionId(id).price(1.5f).build().
        fun option(option: Option?) = apply { this.option = option }

        fun optionId(optionId: String) = apply { this.optionId = optionId }

        fun replaces(replaces: String?) = apply { this.replaces = replaces }

        fun price(price: Float?) = apply { this.price = price }

        fun priceUnit(priceUnit: String?) = apply { this.priceUnit = priceUnit }

        fun originalPrice(originalPrice: Float?) = apply { this.originalPrice = originalPrice }

        fun bookable(bookable: AvailableOptionState?) = apply { this.bookable = bookable }

    }

    //-----------------------------------------------------------------------------------------------//
    // Companion
    //-----------------------------------------------------------------------------------------------//

    companion object {
        /**
         * JvmStatic lets Java callers write AvailableOption.builder() without going through
         * Companion.
         */
        @JvmStatic
        fun builder() = AvailableOptionBuilder()
    }

}
