/*
 * Holds one DurationDefaults instance, created when the object first loads.
 */
package obfuscated

object SingletonHolder {

    val helperInstance = DurationDefaults()
}
