/*
 * Turns a ChangeContactDataRequest into JSON by hand and writes only the fields that are not null.
 * The read method always throws, so this adapter works in one direction only.
 */
package de.talvovio.meincongstar.features.contactdata.data

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import de.talvovio.meincongstar.features.contactdata.addresscheck.data.ValidatedAddressDto

class ChangeContactDataRequestTypeAdapter : TypeAdapter<ChangeContactDataRequest>() {

    /**
     * Writes one JSON object. The address and phone numbers go through a new Gson instance, and
     * the email and token are written as plain strings; for example, a request with only an email
     * becomes {"email":"…"}.
     */
    override fun write(writer: JsonWriter, value: ChangeContactDataRequest) {
        val gson = Gson()
        val address = value.address
        val landlineNumber = value.landlineNumber
        val mobileNumber = value.mobileNumber
        val email = value.email
        val token = value.token

        writer.beginObject()

        if (address != null) {
            writer.name("address")
            gson.toJson(address, ValidatedAddressDto::class.java, writer)
        }

        // An empty phone number is written as an explicit JSON null
        if (landlineNumber != null) {
            writer.name("landlineNumber")
            // For example, PhoneNumberDto(null, "") is empty, so this writes
            // "landlineNumber":null, while a null landlineNumber leaves out the key entirely.
            if (landlineNumber.isEmpty()) {
                writer.nullValue()
            } else {
                gson.toJson(landlineNumber, PhoneNumberDto::class.java, writer)
            }
        }

        // Follows the same rule as the landline: left out when null, written as null when empty.
        if (mobileNumber != null) {
            writer.name("mobileNumber")
            if (mobileNumber.isEmpty()) {
                writer.nullValue()
            } else {
                gson.toJson(mobileNumber, PhoneNumberDto::class.java, writer)
            }
        }

        if (email != null) {
            writer.name("email")
            writer.value(email)
        }

        // The token is written whenever it is set, even though containsChanges ignores it.
        if (token != null) {
            writer.name("token")
            writer.value(token)
        }

        writer.endObject()
    }

    /**
     * Always throws an IllegalStateException, whatever the input.
     */
    override fun read(reader: JsonReader?): ChangeContactDataRequest {
        throw IllegalStateException("This adapter should be used for writing to JSON only (since it serializes a request)")
    }

    companion object
}
