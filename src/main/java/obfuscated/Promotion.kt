package obfuscated

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A discount on a price, for the given number of iterations.
 */
@Parcelize
data class Promotion(
    val id: String?,
    val discountAmount: Double?,
    val description: String?,
    val iterations: Int?,
    val iterationType: String?,
    val iterationUnit: String?,
    val iterationUnitMultiplier: Int?,
    val iterationDescription: String?,
    val hidden: Boolean?,
    val badge: String?,
) : Parcelable
