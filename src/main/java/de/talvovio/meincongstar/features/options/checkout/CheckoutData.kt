package de.talvovio.meincongstar.features.options.checkout

import android.os.Parcelable
import de.talvovio.meincongstar.features.main.mars.ServicePresentation
import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import kotlinx.android.parcel.Parcelize
import java.util.HashMap

/**
 * Holds data for the checkout.
 */
@Parcelize
data class CheckoutData(
    /* General data */
    val servicePresentation: ServicePresentation? = null,

    /* The data of the different option groups the user wants to change. */
    val checkoutEntries:     Map<OptionGroupType, CheckoutEntry> = HashMap(),

    val totalPrice:          Float = 0F,
    val pibLink:             String? = null
) : Parcelable
