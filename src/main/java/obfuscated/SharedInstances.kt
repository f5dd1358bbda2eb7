/*
 * Process-wide holder of a single SharedHelper, created when the object first loads. @JvmField
 * exposes it to Java as a plain static field.
 */
package obfuscated

object SharedInstances {

    @JvmField
    val helper: SharedHelper = SharedHelper()
}
