/*
 * DrawScope extended with one flushPending hook that implementers define.
 */
package obfuscated

import androidx.compose.ui.graphics.drawscope.DrawScope

interface FlushableListener : DrawScope {

    fun flushPending()
}
