package obfuscated

interface InteractionHandler : androidx.compose.ui.c.b {
    /**
     * Lets the owner release this handler once it is no longer used.
     */
    fun dispose()
}
