package obfuscated

import android.view.KeyEvent

/**
 * Preview and regular handlers each return a Boolean result for the event.
 */
interface KeyEventReceiver : KeyEventSource {
    fun onPreviewKeyEvent(keyEvent: KeyEvent): Boolean
    fun onKeyEvent(keyEvent: KeyEvent): Boolean
}
