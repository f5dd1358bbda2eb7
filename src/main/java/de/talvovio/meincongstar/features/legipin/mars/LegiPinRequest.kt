package de.talvovio.meincongstar.features.legipin.mars

/**
 * Body of POST v12/legipin; no screen of the older app sends it.
 */
class LegiPinRequest
