/*
 * Wraps a single MSISDN as the input of a load, with data-class equality and copy.
 */
package de.talvovio.meincongstar.features.main.mars

data class LoadRequest(val msisdn: MSISDN)
