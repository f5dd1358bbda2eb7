package obfuscated

internal object IntConstantsHolder {
    /**
     * Compile-time constant, so every use is inlined at the call site.
     */
    const val ZERO = 0
}
