package obfuscated

/**
 * Told when the user's push state (enabled, push user id) is known or changes.
 */
interface PushStateListener {
    fun onPushStateChanged(pushState: PushState)
}
