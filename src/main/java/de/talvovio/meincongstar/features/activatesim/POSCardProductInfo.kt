/*
 * Carries the product details shown when a SIM card is activated, and lets them pass between
 * Android components by writing them to and reading them from a Parcel. The secondary constructor
 * and writeToParcel must handle the fields in the same order. Nullable numbers and objects are
 * preceded by an int flag, 1 for present and 0 for null.
 */
package de.talvovio.meincongstar.features.activatesim

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import de.talvovio.meincongstar.shared.database.Footnote
import de.talvovio.meincongstar.shared.database.Price

data class POSCardProductInfo(
    val contractId: String? = null,
    val productId: String? = null,
    val productName: String? = null,
    val totalCharge: Float? = null,
    val recurringPrice: Price? = null,
    val productInformationSheetUrl: String? = null,
    @SerializedName("checkout")
    val checkoutTexts: List<String>? = null,
    val footnotes: List<Footnote>? = null

) : Parcelable {
  /**
   * Reads fields in exactly the order writeToParcel writes them. Any change to one side must be
   * mirrored on the other, or every later field is read from the wrong position.
   */
  constructor(parcel: Parcel) : this(
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      if (parcel.readInt() != 0) {
        parcel.readFloat()
      } else {
        null
      },
      if (parcel.readInt() != 0) {
        // Depends on Price reading back exactly what its own writeToParcel wrote below.
        Price.CREATOR.createFromParcel(parcel) as Price
      } else {
        null
      },
      parcel.readString(),
      parcel.createStringArrayList(),
      if (parcel.readInt() != 0) {
        // footnotes are written as a count followed by each entry
        val size = parcel.readInt()
        // For two footnotes the parcel holds 1, 2 and then both entries, so this loop runs twice.
        ArrayList<Footnote>(size).apply {
          repeat(size) {
            add(Footnote.CREATOR.createFromParcel(parcel) as Footnote)
          }
        }
      } else {
        null
      }
  )

  /**
   * Order here is contractId, productId, productName, charge, price, sheet URL, checkout texts and
   * footnotes, which matches the constructor.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(contractId)
    parcel.writeString(productId)
    parcel.writeString(productName)
    if (totalCharge != null) {
      parcel.writeInt(1)
      parcel.writeFloat(totalCharge)
    } else {
      parcel.writeInt(0)
    }
    if (recurringPrice != null) {
      parcel.writeInt(1)
      recurringPrice.writeToParcel(parcel, 0)
    } else {
      parcel.writeInt(0)
    }
    parcel.writeString(productInformationSheetUrl)
    parcel.writeStringList(checkoutTexts)
    if (footnotes != null) {
      parcel.writeInt(1)
      parcel.writeInt(footnotes.size)
      footnotes.forEach {
        it.writeToParcel(parcel, 0)
      }
    } else {
      parcel.writeInt(0)
    }
  }

  /**
   * Zero means no file descriptors or other special objects are in the parcel.
   */
  override fun describeContents(): Int {
    return 0
  }

  companion object {
    /**
     * Exposes CREATOR as a static Java field, the form Android looks up when recreating this type
     * from a parcel.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<POSCardProductInfo> = ParcelCreator()
    class ParcelCreator : Parcelable.Creator<POSCardProductInfo> {
      override fun createFromParcel(parcel: Parcel): POSCardProductInfo {
        return POSCardProductInfo(parcel)
      }

      override fun newArray(size: Int): Array<POSCardProductInfo?> {
        return arrayOfNulls(size)
      }
    }
  }
}
