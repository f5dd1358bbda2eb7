/*
 * One shared spring animation spec for PackedSize values.
 */
package obfuscated

object SpringDefaults {
    val DefaultSpring: AnimSpec<PackedSize> = AnimationSpecs.spring(
        400.0f,
        PackedSize(StringResources.packInts(1, 1)),
        1
    )
}
