/*
 * Carries an order number plus an optional identification URL and code; being Parcelable, it can
 * be passed between Android components.
 */
package de.talvovio.meincongstar.features.activatesim.mars

import android.os.Parcelable

import de.talvovio.meincongstar.features.activatesim.startlegitimation.OrderAndLegitimationInfo
import kotlinx.android.parcel.Parcelize

/**
 * If orderNumber is omitted, it gets a fixed default text rather than null.
 */
@Parcelize
data class AddContractResponse(
    override val orderNumber: String = "missing order number",
    override val identificationUrl: String?,
    override val identificationCode: String?
) : OrderAndLegitimationInfo, Parcelable
