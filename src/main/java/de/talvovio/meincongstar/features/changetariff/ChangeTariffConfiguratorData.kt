/*
 * Carries the product offers (a regular and a flex one) and the current contract into the tariff
 * configurator, and moves them between Android components as a Parcelable. writeToParcel writes an
 * int flag before each nullable product and then the contract, and ParcelCreator reads them back
 * in that same order. contractType and isContractEligible are computed from currentContract on
 * each read.
 */
package de.talvovio.meincongstar.features.changetariff

import android.os.Parcel
import android.os.Parcelable

import de.talvovio.meincongstar.features.changetariff.ChangeTariffData.CurrentContract
import de.talvovio.meincongstar.features.changetariff.ChangeTariffData.Product
import de.talvovio.meincongstar.features.contracts.mars.ContractType

data class ChangeTariffConfiguratorData(
    val product: ChangeTariffData.Product?,
    val flexProduct: ChangeTariffData.Product?,
    val currentContract: ChangeTariffData.CurrentContract
) : Parcelable {

    val contractType: ContractType
        get() = currentContract.type

    /**
     * Eligibility rests only on whether the contract's bank account is known, not on either
     * product.
     */
    val isContractEligible: Boolean
        get() = currentContract.bankAccountKnown

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A nullable product is written as flag 1 followed by its payload, or as a lone 0 when it
        // is null. Example: product null and flexProduct set gives 0, 1, flex payload, contract
        // payload.
        if (product != null) {
            parcel.writeInt(1)
            product.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (flexProduct != null) {
            parcel.writeInt(1)
            flexProduct.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // currentContract is non-null, so it gets no flag and must stay last, because the reader
        // takes it unconditionally.
        currentContract.writeToParcel(parcel, 0)
    }

    override fun describeContents() = 0

    companion object {
        /**
         * Static field used to regenerate object, individually or as arrays
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ChangeTariffConfiguratorData>
            = ParcelCreator()
    }

    /**
     * Recreates instances from a [Parcel]
     */
    class ParcelCreator : Parcelable.Creator<ChangeTariffConfiguratorData> {

        /**
         * Puts together a new ChangeTariffConfiguratorData object
         */
        override fun createFromParcel(parcel: Parcel): ChangeTariffConfiguratorData {
            // Kotlin evaluates the arguments in the order they are written, so the flag reads here
            // line up with the writes in writeToParcel.
            return ChangeTariffConfiguratorData(
                product = if (parcel.readInt() != 0) Product.CREATOR.createFromParcel(parcel) else null,
                flexProduct = if (parcel.readInt() != 0) Product.CREATOR.createFromParcel(parcel) else null,
                currentContract = CurrentContract.CREATOR.createFromParcel(parcel)
            )
        }

        /**
         * Returns a new array of ChangeTariffConfiguratorData objects
         */
        override fun newArray(size: Int): Array<ChangeTariffConfiguratorData?> {
            return arrayOfNulls(size)
        }
    }
}
