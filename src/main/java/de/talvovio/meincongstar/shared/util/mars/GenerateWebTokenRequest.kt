/*
 * Immutable single-field holder of a redirectURL string, set only at construction.
 */
package de.talvovio.meincongstar.shared.util.mars

class GenerateWebTokenRequest(val redirectURL: String)
