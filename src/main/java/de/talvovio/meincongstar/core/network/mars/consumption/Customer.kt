/*
 * Holds a customer's optional msisdn, which is null when it is omitted at construction.
 */
package de.talvovio.meincongstar.core.network.mars.consumption

import androidx.annotation.Keep

@Keep
data class Customer(val msisdn: String? = null)
