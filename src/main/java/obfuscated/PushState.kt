/*
 * Pairs a push-enabled flag with a uuid that may be null.
 */
package obfuscated

data class PushState(
    val enabled: Boolean,
    val uuid: String?
)
