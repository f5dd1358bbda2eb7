package de.talvovio.meincongstar.features.activatesim.startlegitimation

import android.os.Parcelable

/**
 * A parcelable containing an order number and a legitimation identification code and link.
 */
interface OrderAndLegitimationInfo : Parcelable {

    /**
     * Hidden lines carry the fields; hasIdentificationInfo is true only when both URL and code are
     * non-null.
     */
    val orderNumber: String?

    val identificationCode: String?

    val identificationUrl: String?

    fun hasIdentificationInfo(): Boolean =
        identificationUrl != null && identificationCode != null
}
