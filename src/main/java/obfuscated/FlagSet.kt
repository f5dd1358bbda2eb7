/*
 * Bit-mask flag sets. NoFlags is zero. AllFlags is FlagBits.All with the Unused and Reserved bits
 * cleared.
 */
package obfuscated

abstract class FlagSet() {
    abstract fun mask(): Int

    final override fun toString(): String = javaClass.simpleName

    object NoFlags : FlagSet() {
        override fun mask(): Int = 0
    }

    object AllFlags : FlagSet() {
        val allBits: Int =
            FlagBits.Unused.or(FlagBits.Reserved)
                .inv()
                .and(FlagBits.All)

        override fun mask(): Int = allBits
    }
}
