package obfuscated

/**
 * Contract features the backend switches on: recommendations (mgm) and the password reset web
 * content.
 */
data class Features(
    val mgm: Boolean,
    val providePwResetWebViewContent: Boolean,
)
