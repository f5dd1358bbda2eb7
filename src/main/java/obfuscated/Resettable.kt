package obfuscated

/**
 * Held by the injector and cleared when the customer logs in or out, so no data of the previous
 * session stays behind.
 */
interface Resettable {
    fun reset()
}
