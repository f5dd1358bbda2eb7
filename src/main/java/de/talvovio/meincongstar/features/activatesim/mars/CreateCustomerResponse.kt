/*
 * Holds the order number and the optional identification URL and code returned after creating a
 * customer, and is Parcelable for passing between Android components.
 */
package de.talvovio.meincongstar.features.activatesim.mars

import android.os.Parcelable

import de.talvovio.meincongstar.features.activatesim.startlegitimation.OrderAndLegitimationInfo
import kotlinx.android.parcel.Parcelize

/**
 * If orderNumber is omitted, it gets a fixed default text, so it is never null.
 */
@Parcelize
data class CreateCustomerResponse(
    override val orderNumber: String = "missing order number",
    override val identificationUrl: String?,
    override val identificationCode: String?
) : OrderAndLegitimationInfo, Parcelable
