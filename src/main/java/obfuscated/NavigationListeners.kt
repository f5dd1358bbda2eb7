package obfuscated

/** Told when the entries of the current back stack changed. */
interface DestinationChangedListener {
    fun onDestinationChanged(
        oldStack: List<ScreenState>,
        newStack: List<ScreenState>,
        stackMap: Map<String, List<ScreenState>>,
    )
}

/** Told the key of the current back stack when it changed. */
interface BackStackChangedListener {
    fun onBackStackChanged(currentStackKey: String)
}
