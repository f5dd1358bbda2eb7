package obfuscated

/**
 * A page to show in the app's web view; one that [requiresWebToken] is opened with a web token
 * of the signed-in customer.
 */
data class WebViewRequest(val url: String, val requiresWebToken: Boolean)
