/*
 * Base for single-value wrappers whose equality, hash and text all come from the wrapped value.
 */
package obfuscated

abstract class ValueWrapper<T>(open val value: T) {

    final override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Any two wrappers with equal values match, even when they are different subclasses.
        return value == (other as? ValueWrapper<*>)?.value
    }

    final override fun hashCode(): Int = value?.hashCode() ?: 0

    override fun toString(): String = "$value"

    abstract fun mapTo(transform: Transformer): MappedValue
}
