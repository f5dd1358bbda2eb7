package obfuscated

internal object ProcessLifecycleHolder {
    /**
     * Set once at object initialization and shared by all callers.
     */
    val lifecycleOwner = ProcessLifecycleSource
}
