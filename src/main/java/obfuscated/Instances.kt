/*
 * Holds one shared DefaultHelperImpl, created when Instances is first accessed.
 */
package obfuscated

object Instances {

    val helper: DefaultHelperImpl = DefaultHelperImpl()

}
