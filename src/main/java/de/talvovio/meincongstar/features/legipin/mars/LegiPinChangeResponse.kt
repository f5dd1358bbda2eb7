package de.talvovio.meincongstar.features.legipin.mars

/**
 * Answer of POST v12/legipin; a successful status is the change.
 */
class LegiPinChangeResponse
