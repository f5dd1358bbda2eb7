package obfuscated

/**
 * Something that holds state of the signed-in user; [reset] drops it when a user logs in or out.
 */
interface Resettable {
    fun reset()
}
