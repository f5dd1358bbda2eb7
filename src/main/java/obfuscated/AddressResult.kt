package obfuscated

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The address picked on the address check screen; null when the screen was closed without a pick. */
@Parcelize
data class AddressResult(val address: AddressData?) : Parcelable
