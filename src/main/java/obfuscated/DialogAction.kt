package obfuscated

/** What a dialog described by a UI state sends when it is closed: the screen's [event]. */
data class DialogAction<E>(val event: E)
