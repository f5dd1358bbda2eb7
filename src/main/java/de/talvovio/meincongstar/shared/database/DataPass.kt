/*
 * Immutable, Parcelable data pass offer; every property has a default, so DataPass() builds an
 * empty instance.
 */
package de.talvovio.meincongstar.shared.database

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class DataPass(
    val id: String = "",
    val title: String = "",
    val volumeBytes: Long = 0,
    val price: PriceTag = PriceTag(),
    val duration: Duration = Duration(),
    val type: String? = null,
    val bullets: List<BulletItem> = listOf(),
) : Parcelable {
    /**
     * False when type is null or any other string.
     */
    val isSpeedOn: Boolean
        get() = type == TYPE_SPEED_ON
}
