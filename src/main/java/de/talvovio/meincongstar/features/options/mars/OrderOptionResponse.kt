package de.talvovio.meincongstar.features.options.mars

/**
 * Answer of POST v12/orderoption; a successful status is the order.
 */
class OrderOptionResponse
