/*
 * Holds what the user chooses while configuring a tariff change: the chosen product, the IBAN, two
 * color resource ids, two ordered sets of option ids and the contract being changed. It is both a
 * ViewModel and a Parcelable, so the whole selection can be written to a Parcel and rebuilt from
 * one. writeToParcel and ParcelCreator.createFromParcel must keep the same field order and the
 * same flag-then-payload layout for every nullable value. equals and hashCode compare all seven
 * constructor properties by value. The color getters turn the stored resource ids into color
 * values through the application context on every read.
 */
package de.talvovio.meincongstar.features.changetariff

import android.os.Parcel
import android.os.Parcelable

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel

import de.talvovio.meincongstar.AppInitializer
import de.talvovio.meincongstar.features.changetariff.ChangeTariffData.CurrentContract
import de.talvovio.meincongstar.features.changetariff.ChangeTariffData.Product
import de.talvovio.meincongstar.features.contracts.mars.ContractType

/**
 * Holds the selections made while configuring a tariff change.
 *
 * Colors are resolved with the application context, so callers don't need to pass a context.
 */
class ChangeTariffConfiguratorViewModel(
    var selectedProduct: Product? = null,
    var iban: String? = null,
    var productColorResId: Int = 0,
    var textColorResId: Int = 0,
    val selectedOptionIds: LinkedHashSet<String>? = LinkedHashSet(),
    val selectedFlexOptionIds: LinkedHashSet<String>? = LinkedHashSet(),
    var sourceContract: CurrentContract? = null
) : ViewModel(), Parcelable {

    /**
     * The color is resolved on each access, so a new productColorResId takes effect at the next
     * read. The id must name a color resource by then; it starts at 0.
     */
    val productColor: Int
        get() = ContextCompat.getColor(AppInitializer.appContext, productColorResId)

    val textColor: Int
        get() = ContextCompat.getColor(AppInitializer.appContext, textColorResId)

    /**
     * Null until sourceContract has been set.
     */
    val contractType: ContractType?
        get() = sourceContract?.type

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The let block ends in a call that returns Unit, which is never null. The elvis branch
        // therefore writes 0 only when selectedProduct is null.
        selectedProduct?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        // writeString accepts null and readString returns null for it, so a missing IBAN needs no
        // separate flag.
        parcel.writeString(iban)
        parcel.writeInt(productColorResId)
        parcel.writeInt(textColorResId)
        // A set is written as 1, its size, then each id in iteration order. Because LinkedHashSet
        // keeps insertion order, the rebuilt set has the same order. Example: {"a","b"} gives 1,
        // 2, "a", "b"; an empty set gives 1, 0; null gives 0.
        selectedOptionIds?.let { ids ->
            parcel.writeInt(1)
            parcel.writeInt(ids.size)
            ids.forEach { parcel.writeString(it) }
        } ?: parcel.writeInt(0)
        selectedFlexOptionIds?.let { ids ->
            parcel.writeInt(1)
            parcel.writeInt(ids.size)
            ids.forEach { parcel.writeString(it) }
        } ?: parcel.writeInt(0)
        sourceContract?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents() = 0

    /**
     * Value equality over all selections. Sets compare by their elements, so two option sets with
     * the same ids in a different order are still equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChangeTariffConfiguratorViewModel) return false

        if (selectedProduct != other.selectedProduct) return false
        if (iban != other.iban) return false
        if (productColorResId != other.productColorResId) return false
        if (textColorResId != other.textColorResId) return false
        if (selectedOptionIds != other.selectedOptionIds) return false
        if (selectedFlexOptionIds != other.selectedFlexOptionIds) return false
        if (sourceContract != other.sourceContract) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same seven fields as equals with the usual 31 multiplier, counting null as
        // 0. Instances that are equal therefore always hash alike.
        var result = selectedProduct?.hashCode() ?: 0
        result = 31 * result + (iban?.hashCode() ?: 0)
        result = 31 * result + productColorResId
        result = 31 * result + textColorResId
        result = 31 * result + (selectedOptionIds?.hashCode() ?: 0)
        result = 31 * result + (selectedFlexOptionIds?.hashCode() ?: 0)
        result = 31 * result + (sourceContract?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ChangeTariffConfiguratorViewModel(selectedProduct=$selectedProduct, iban=$iban, productColorResId=$productColorResId, textColorResId=$textColorResId, selectedOptionIds=$selectedOptionIds, selectedFlexOptionIds=$selectedFlexOptionIds, sourceContract=$sourceContract)"
    }

    companion object {
        /**
         * Static field used to regenerate object, individually or as arrays
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ChangeTariffConfiguratorViewModel>
            = ParcelCreator()
    }

    /**
     * Recreates instances from a [Parcel]
     */
    class ParcelCreator : Parcelable.Creator<ChangeTariffConfiguratorViewModel> {

        /**
         * Puts together a new ChangeTariffConfiguratorViewModel object
         */
        override fun createFromParcel(parcel: Parcel): ChangeTariffConfiguratorViewModel {
            // The reads follow exactly the order of writeToParcel: product flag, iban, the two
            // color ids, both sets, then the contract flag.
            return ChangeTariffConfiguratorViewModel(
                selectedProduct = if (parcel.readInt() != 0) Product.CREATOR.createFromParcel(parcel) else null,
                iban = parcel.readString(),
                productColorResId = parcel.readInt(),
                textColorResId = parcel.readInt(),
                selectedOptionIds = if (parcel.readInt() != 0) {
                    // The stored size serves as the initial capacity and bounds the loop. The
                    // non-null assertion holds because only elements of a non-null String set were
                    // written.
                    val size = parcel.readInt()
                    LinkedHashSet<String>(size).apply {
                        for (i in 0 until size) {
                            add(parcel.readString()!!)
                        }
                    }
                } else null,
                selectedFlexOptionIds = if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    LinkedHashSet<String>(size).apply {
                        for (i in 0 until size) {
                            add(parcel.readString()!!)
                        }
                    }
                } else null,
                sourceContract = if (parcel.readInt() != 0) CurrentContract.CREATOR.createFromParcel(parcel) else null
            )
        }

        /**
         * Returns a new array of ChangeTariffConfiguratorViewModel objects
         */
        override fun newArray(size: Int): Array<ChangeTariffConfiguratorViewModel?> {
            return arrayOfNulls(size)
        }
    }

}
