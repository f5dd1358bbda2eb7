package obfuscated

/**
 * A link with a web token: opening [token] logs the customer in on the web page it leads to.
 */
data class WebTokenRedirect(
    val token: String,
)
