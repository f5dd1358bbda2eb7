package de.talvovio.meincongstar.features.legipin.mars

/**
 * Answer of GET v12/legipin; no screen of the older app reads it.
 */
class LegiPinResponse
