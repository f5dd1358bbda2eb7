/*
 * Describes a rectangle by its four edges and four corner radii, each radius packed into a Long
 * that CornerRadiusOps reads. Equality compares edges by float total order and radii through
 * CornerRadiusOps. toString picks the shortest of three forms, depending on whether the corners
 * match.
 */
package obfuscated

class RoundRect(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
    val topLeftCornerRadius: Long,
    val topRightCornerRadius: Long,
    val bottomRightCornerRadius: Long,
    val bottomLeftCornerRadius: Long,
) {
    val height: Float
        get() = bottom - top
    val width: Float
        get() = right - left

    /**
     * Checks identity first, then type, then each edge, then each corner, and stops at the first
     * mismatch.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is RoundRect) {
            return false
        }
        // An explicit compareTo on Float uses total order, so NaN equals NaN, while 0f and -0f
        // count as different.
        if (left.compareTo(other.left) != 0) {
            return false
        }
        if (top.compareTo(other.top) != 0) {
            return false
        }
        if (right.compareTo(other.right) != 0) {
            return false
        }
        if (bottom.compareTo(other.bottom) != 0) {
            return false
        }
        // Compares corners through CornerRadiusOps.equal rather than through ==, and checks them
        // clockwise from the top left.
        if (!CornerRadiusOps.equal(topLeftCornerRadius, other.topLeftCornerRadius)) {
            return false
        }
        if (!CornerRadiusOps.equal(topRightCornerRadius, other.topRightCornerRadius)) {
            return false
        }
        if (!CornerRadiusOps.equal(bottomRightCornerRadius, other.bottomRightCornerRadius)) {
            return false
        }
        return CornerRadiusOps.equal(bottomLeftCornerRadius, other.bottomLeftCornerRadius)
    }

    override fun hashCode(): Int {
        // Combines the four edges and then the four radii in declaration order, multiplying by 31
        // at each step.
        var result = ((((((((left.hashCode() * 31) + top.hashCode()) * 31) + right.hashCode()) * 31) + bottom.hashCode()) * 31) + topLeftCornerRadius.hashCode())
        return (((result * 31) + topRightCornerRadius.hashCode()) * 31 + bottomRightCornerRadius.hashCode()) * 31 + bottomLeftCornerRadius.hashCode()
    }

    override fun toString(): String {
        val formatArgs = "${ComposeErrors.formatFloat(left)}, ${ComposeErrors.formatFloat(top)}, ${ComposeErrors.formatFloat(right)}, ${ComposeErrors.formatFloat(bottom)}"
        val topLeft = topLeftCornerRadius
        val topRight = topRightCornerRadius
        val bottomRight = bottomRightCornerRadius
        val bottomLeft = bottomLeftCornerRadius
        val firstPairEqual = CornerRadiusOps.equal(topLeft, topRight)
        // Checks whether the four corners match in a chain: top left with top right, top right
        // with bottom right, then bottom right with bottom left; if any pair differs, each corner
        // is printed separately.
        if (!(firstPairEqual && CornerRadiusOps.equal(topRight, bottomRight) && CornerRadiusOps.equal(bottomRight, bottomLeft))) {
            return "RoundRect(rect=$formatArgs, topLeft=${CornerRadiusOps.describe(topLeft)}, topRight=${CornerRadiusOps.describe(topRight)}, bottomRight=${CornerRadiusOps.describe(bottomRight)}, bottomLeft=${CornerRadiusOps.describe(bottomLeft)})"
        }
        // When all corners match, a radius whose x and y are equal prints as one radius value, so
        // x 4 and y 4 give radius=4; otherwise x and y print separately.
        if (CornerRadiusOps.x(topLeft) == CornerRadiusOps.y(topLeft)) {
            return "RoundRect(rect=$formatArgs, radius=" + ComposeErrors.formatFloat(CornerRadiusOps.x(topLeft)) + ')'
        }
        return "RoundRect(rect=$formatArgs, x=" + ComposeErrors.formatFloat(CornerRadiusOps.x(topLeft)) + ", y=" + ComposeErrors.formatFloat(CornerRadiusOps.y(topLeft)) + ')'
    }

    companion object {
        init {
            val zeroRadius = CornerRadiusOps.ZERO
            CommonFunctions.cornerRadius(CornerRadiusOps.x(zeroRadius), CornerRadiusOps.y(zeroRadius))
        }
    }
}
