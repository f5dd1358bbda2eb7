package obfuscated

/**
 * Whether a prepaid card is activated in the app (true) or on the web page (false).
 */
fun isInAppPrepaidActivation(): Boolean = FeatureFlags.isEnabled()
