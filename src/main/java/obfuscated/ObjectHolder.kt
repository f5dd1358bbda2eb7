/*
 * Holds one shared ValueStore that is created when the object is first accessed.
 */
package obfuscated

object ObjectHolder {
    val store = ValueStore()
}
