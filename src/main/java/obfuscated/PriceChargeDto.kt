package obfuscated

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One charge a price is made of, under the name it is shown with; one of them is the main one. */
@Parcelize
data class PriceChargeDto(
    val displayName: String?,
    val isPrimary: Boolean,
) : Parcelable
