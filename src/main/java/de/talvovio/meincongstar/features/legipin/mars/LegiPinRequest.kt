package de.talvovio.meincongstar.features.legipin.mars

/**
 * Body of POST v12/legipin: the new legitimation PIN.
 */
data class LegiPinRequest(val legiPin: String)
