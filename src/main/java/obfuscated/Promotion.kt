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
) : Parcelable {
    // the names the product change's total price reads
    val isDiscount: Boolean get() = discountAmount != null
    val amount: Double? get() = discountAmount
    val interval: String? get() = iterationUnit
    val quantity: Int? get() = iterations
    val factor: Int? get() = iterationUnitMultiplier
}
