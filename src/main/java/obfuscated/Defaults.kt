/*
 * Shares one DefaultValue, created when the object is first accessed.
 */
package obfuscated

object Defaults {
    val defaultInstance: DefaultValue = DefaultValue()
}
