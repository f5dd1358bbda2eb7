/*
 * Models the reply on whether a product change is possible, with an optional description,
 * information link and successor contract details.
 */
package de.talvovio.meincongstar.features.productchange.data.mars

import androidx.annotation.Keep
import java.time.LocalDate

@Keep
data class ProductChangeStatusResponse(
    var state: String,
    var description: String? = null,
    var additionalInformationURL: String? = null,
    var successorContract: SuccessorContract? = null
) {
    fun isProductChangeAllowed(): Boolean {
        // This is an exact, case-sensitive match with the enum name, so only the string ALLOWED
        // returns true, while allowed or any other state returns false.
        return state == ProductChangeState.ALLOWED.name
    }

    @Keep
    data class SuccessorContract(
        var name: String? = null,
        var startDate: LocalDate? = null,
        var orderDate: LocalDate? = null,
        var type: String? = null,
        var homespot: Boolean = false,
    )

    @Keep
    enum class ProductChangeState {
        ALLOWED
    }
}
