/*
 * Carries parcelable bank details; the secondary constructor copies another account's four fields
 * into a new instance.
 */
package de.talvovio.meincongstar.shared.database

import android.os.Parcelable

import de.talvovio.meincongstar.features.main.mars.LegilaType

import kotlinx.android.parcel.Parcelize

@Parcelize
data class BankAccount(

        var iban: String? = null,

        var bic: String? = null,

        var legila: LegilaType? = null,
        
        var mandate: String? = null

) : Parcelable {


    /**
     * Reassigning a field on the copy later leaves the source account unchanged.
     */
    constructor(ba: BankAccount) : this(ba.iban, ba.bic, ba.legila, ba.mandate)

}
