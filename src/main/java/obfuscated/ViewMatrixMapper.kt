/*
 * Maps points from a view's local coordinates to screen coordinates. Each instance reuses one
 * Matrix and one int buffer, so calls on the same instance must not overlap.
 */
package obfuscated

import android.graphics.Matrix
import android.view.View

class ViewMatrixMapper : ViewPointMapper {
    val matrix = Matrix()
    val locationBuffer = IntArray(2)

    override fun mapPointsToScreen(view: View, points: FloatArray) {
        matrix.reset()
        view.transformMatrixToGlobal(matrix)

        // Add the position of the root view offset relative to the screen.
        var root = view
        // Climbs parents while they are Views, stopping at the topmost View in the hierarchy.
        while (root.parent is View) {
            root = root.parent as View
        }

        root.getLocationOnScreen(locationBuffer)
        val left = locationBuffer[0]
        val top = locationBuffer[1]

        root.getLocationInWindow(locationBuffer)
        matrix.postTranslate(
            (locationBuffer[0] - left).toFloat(),
            (locationBuffer[1] - top).toFloat()
        )

        matrix.copyValuesInto(points)
    }
}
