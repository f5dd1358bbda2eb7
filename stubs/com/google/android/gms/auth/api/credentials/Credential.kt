// Stand-in for the Credentials API of Google Play services auth (play-services-auth), which no
// registry serves: only the members the app calls.
package com.google.android.gms.auth.api.credentials

import android.os.Parcel
import android.os.Parcelable

/**
 * Sign-in data kept by the device: the account [id] (the user name), a display [name], the
 * [password] and, for accounts of an identity provider instead of a password, its [accountType].
 */
class Credential(
    val id: String,
    val name: String?,
    val password: String?,
    val accountType: String?
) : Parcelable {

    class Builder(private val id: String) {
        private var name: String? = null
        private var password: String? = null

        fun setName(name: String?) = apply { this.name = name }

        fun setPassword(password: String?) = apply { this.password = password }

        fun build() = Credential(id, name, password, null)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(password)
        dest.writeString(accountType)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Credential> = object : Parcelable.Creator<Credential> {
            override fun createFromParcel(source: Parcel) =
                Credential(source.readString()!!, source.readString(), source.readString(), source.readString())

            override fun newArray(size: Int): Array<Credential?> = arrayOfNulls(size)
        }
    }
}
