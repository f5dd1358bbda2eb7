// Stand-in for the Smart Lock credential of play-services-auth, which no registry serves: a saved
// sign-in (id = user name, password) that an activity result can carry.
package com.google.android.gms.auth.api.credentials

import android.os.Parcel
import android.os.Parcelable

class Credential private constructor(
    val id: String,
    val name: String?,
    val password: String?,
) : Parcelable {

    /** Null for a password credential; an identity provider's account type otherwise. */
    val accountType: String? get() = null

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(password)
    }

    class Builder(private val id: String) {
        private var name: String? = null
        private var password: String? = null

        fun setName(name: String?) = apply { this.name = name }

        fun setPassword(password: String?) = apply { this.password = password }

        fun build() = Credential(id, name, password)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Credential> {
            override fun createFromParcel(source: Parcel) =
                Credential(source.readString() ?: "", source.readString(), source.readString())

            override fun newArray(size: Int) = arrayOfNulls<Credential>(size)
        }
    }
}
