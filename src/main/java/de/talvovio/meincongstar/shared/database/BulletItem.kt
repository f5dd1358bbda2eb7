/*
 * Parcelable bullet entry pairing a type string with its description.
 */
package de.talvovio.meincongstar.shared.database

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class BulletItem(

    val type: String = "",
    val description: String = ""

) : Parcelable
