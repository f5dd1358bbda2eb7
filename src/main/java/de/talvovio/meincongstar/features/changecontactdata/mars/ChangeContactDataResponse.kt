/*
 * Holds one required, non-null message string and nothing else.
 */
package de.talvovio.meincongstar.features.changecontactdata.mars

data class ChangeContactDataResponse(
    val message: String
)
