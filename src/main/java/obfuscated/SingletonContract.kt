/*
 * Interface without members, carrying only an empty companion object.
 */
package obfuscated

interface SingletonContract {

    companion object
}
