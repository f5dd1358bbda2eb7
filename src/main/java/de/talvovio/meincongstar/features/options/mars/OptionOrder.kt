package de.talvovio.meincongstar.features.options.mars

/**
 * One entry of the body of POST v12/orderoption; no screen of the older app sends it.
 */
class OptionOrder
