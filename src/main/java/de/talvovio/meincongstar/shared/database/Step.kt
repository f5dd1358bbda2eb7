/*
 * Gson maps the JSON key calculatedDataInputByte to bytes, which defaults to 0.
 */
package de.talvovio.meincongstar.shared.database

import com.google.gson.annotations.SerializedName

data class Step (
    @SerializedName("calculatedDataInputByte") var bytes: Long = 0L
) {
}
