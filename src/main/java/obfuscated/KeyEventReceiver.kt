/*
 * Lets a delegatable node handle key events in a preview callback and a regular callback.
 */
package obfuscated

import android.view.KeyEvent
import androidx.compose.ui.node.DelegatableNode as KeyEventSource

interface KeyEventReceiver : KeyEventSource {
    fun onPreviewKeyEvent(keyEvent: KeyEvent): Boolean
    fun onKeyEvent(keyEvent: KeyEvent): Boolean
}
