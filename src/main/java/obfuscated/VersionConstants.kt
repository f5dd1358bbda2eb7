/*
 * Holds one compile-time version constant, set to 1, in its companion object.
 */
package obfuscated

@Marker
internal class VersionConstants {
    public companion object {
        public const val version: Int = 1
    }
}
