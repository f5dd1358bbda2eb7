package de.talvovio.meincongstar.features.legipin.mars

/**
 * Answer of GET v12/legipin: the customer's legitimation PIN; null while none is set.
 */
data class LegiPinResponse(val legiPin: String?)
