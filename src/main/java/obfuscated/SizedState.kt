/*
 * InlineRegionState subtype that passes its constructor value straight through.
 */
package obfuscated

class SizedState(value: Int) : InlineRegionState(value = value)
