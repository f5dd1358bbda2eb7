/*
 * Response to a contact data change, carrying a single error reason.
 */
package de.talvovio.meincongstar.features.contactdata.data

import androidx.annotation.Keep

@Keep
data class ChangeContactDataResponse(
    val errorReason: String,
)
