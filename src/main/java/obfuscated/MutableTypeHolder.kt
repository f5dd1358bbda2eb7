/*
 * Holds a settable type; chooseSuperType yields null unless an implementer overrides it.
 */
package obfuscated

interface MutableTypeHolder {
    var type: Type

    fun chooseSuperType(
        caller: Type,
        method: Type?,
        t: Type?
    ): Type? = null
}
