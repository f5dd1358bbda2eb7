package obfuscated

import android.os.Bundle
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A parsed path: its route parts, and whether it starts at the bottom of the stack. */
@Parcelize
data class NavigationPath(val parts: List<PathPart>, val isAbsolute: Boolean) : Parcelable

/** One part of a [NavigationPath]: a route id (or "..") and the arguments for it. */
@Parcelize
class PathPart(val id: String, val arguments: Bundle) : Parcelable {

    /** Arguments count only as far as both bundles hold the same keys and values. */
    override fun equals(other: Any?): Boolean {
        if (other !is PathPart || id != other.id) return false
        val keys = arguments.keySet()
        return keys == other.arguments.keySet() && keys.all { arguments.get(it) == other.arguments.get(it) }
    }

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = "PathPart($id)"
}
