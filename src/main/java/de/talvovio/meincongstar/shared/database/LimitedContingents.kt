/*
 * Flags whether SMS and telephony contingents are limited; both default to false.
 */
package de.talvovio.meincongstar.shared.database

data class LimitedContingents(
    val sms: Boolean = false,
    val telephony: Boolean = false
)
