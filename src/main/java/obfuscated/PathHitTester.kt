/*
 * Point hit-test contract over a Path, with a settable path and a tolerance.
 */
package obfuscated

import androidx.compose.ui.graphics.Path

interface PathHitTester {
    fun setPath(path: Path)

    val tolerance: Float

    fun hitTest(
        x: Float,
        y: Float,
        path: Path,
    ): Boolean
}
