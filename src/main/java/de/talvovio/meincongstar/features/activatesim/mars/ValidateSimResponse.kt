/*
 * Holds the result of validating a SIM: product, contract, web-continuation URLs, prices, checkout
 * texts and footnotes. It can be passed between Android components as a Parcelable. The secondary
 * constructor reads the fields in exactly the order writeToParcel writes them. Nullable non-string
 * values are preceded by an int flag (1 present, 0 absent), and footnotes also by a count. Gson
 * fills checkoutTexts from the JSON key "checkout".
 */
package de.talvovio.meincongstar.features.activatesim.mars

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import de.talvovio.meincongstar.shared.database.Footnote
import de.talvovio.meincongstar.shared.database.Price

data class ValidateSimResponse(
    val productId: String,
    // 	Produktbezeichnung
    val productName: String,
    // 	Vertragsnummer
    val contractId: String? = null,
    val pos: Boolean,
    // URL zum Fortführen im Web
    val forwardToWebWithMnpUrl: String? = null,
    // URL zum Fortführen im Web mit neuer Rufnummer
    val forwardToWebUrl: String? = null,
    val totalCharge: Float? = null,
    // Wiederkehrende Gebühr
    val recurringPrice: Price? = null,
    // URL zum „Informationsblatt“
    val productInformationSheetUrl: String? = null,
    @SerializedName("checkout")
    val checkoutTexts: List<String>? = null,
    val footnotes: List<Footnote>? = null
) : Parcelable {
    /**
     * Reads fields in the same sequence writeToParcel writes them, so reordering either side
     * shifts every later read. The !! only converts readString's nullable type, since productId
     * and productName are always written non-null.
     */
    constructor(parcel: Parcel) : this(
        productId = parcel.readString()!!,
        productName = parcel.readString()!!,
        contractId = parcel.readString(),
        pos = parcel.readInt() != 0,
        forwardToWebWithMnpUrl = parcel.readString(),
        forwardToWebUrl = parcel.readString(),
        totalCharge = if (parcel.readInt() != 0) parcel.readFloat() else null,
        recurringPrice = if (parcel.readInt() != 0) Price.CREATOR.createFromParcel(parcel) else null,
        productInformationSheetUrl = parcel.readString(),
        checkoutTexts = parcel.createStringArrayList(),
        footnotes = if (parcel.readInt() != 0) mutableListOf<Footnote>().apply {
            // For example, flag 1 followed by count 2 reads two Footnote records one after
            // another. Flag 0 gives null, which stays distinct from an empty list.
            repeat(parcel.readInt()) {
                add(Footnote.CREATOR.createFromParcel(parcel))
            }
        } else null
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(productId)
            writeString(productName)
            writeString(contractId)
            // The Boolean travels as an int and reads back as true for any nonzero value.
            writeInt(if (pos) 1 else 0)
            writeString(forwardToWebWithMnpUrl)
            writeString(forwardToWebUrl)
            // Writing the flag before the value lets the reader tell a null charge from 0.0f.
            if (totalCharge != null) {
                writeInt(1)
                writeFloat(totalCharge)
            } else {
                writeInt(0)
            }
            if (recurringPrice != null) {
                writeInt(1)
                recurringPrice.writeToParcel(parcel, 0)
            } else {
                writeInt(0)
            }
            writeString(productInformationSheetUrl)
            // No flag is needed here because createStringArrayList returns null when
            // writeStringList was given null.
            writeStringList(checkoutTexts)
            if (footnotes != null) {
                writeInt(1)
                writeInt(footnotes.size)
                footnotes.forEach { it.writeToParcel(parcel, 0) }
            } else {
                writeInt(0)
            }
        }
    }

    /**
     * Android locates the parcel factory through this static CREATOR field, which the Parcelable
     * contract requires.
     */
    companion object CREATOR : Parcelable.Creator<ValidateSimResponse> {
        override fun createFromParcel(parcel: Parcel): ValidateSimResponse {
            return ValidateSimResponse(parcel)
        }

        override fun newArray(size: Int): Array<ValidateSimResponse?> {
            return arrayOfNulls(size)
        }
    }
}
