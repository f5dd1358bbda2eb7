/*
 * Response model whose redirectURL parseWebToken returns as the stream's result.
 */
package de.talvovio.meincongstar.shared.util.mars

class WebToken(val redirectURL: String)
