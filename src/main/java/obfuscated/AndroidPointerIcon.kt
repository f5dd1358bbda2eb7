/*
 * Pointer icon spec identified only by an integer type; two instances are equal exactly when their
 * types match, and the type is the hash code.
 */
package obfuscated

class AndroidPointerIcon(val type: Int) : PointerIconSpec {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AndroidPointerIcon

        return type == other.type
    }

    override fun hashCode(): Int {
        return type
    }

    override fun toString(): String {
        return "AndroidPointerIcon(type=$type)"
    }
}
