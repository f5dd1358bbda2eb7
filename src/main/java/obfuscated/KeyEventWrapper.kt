/*
 * Wraps a platform KeyEvent so that equality, hashing and toString all follow the wrapped event.
 * Two wrappers are equal exactly when their events are equal.
 */
package obfuscated

import android.view.KeyEvent

@InlineValue
class KeyEventWrapper(
    val nativeKeyEvent: KeyEvent
) {
    override fun equals(any: Any?): Boolean {
        return any is KeyEventWrapper && nativeKeyEvent == any.nativeKeyEvent
    }

    override fun hashCode(): Int {
        return nativeKeyEvent.hashCode()
    }

    override fun toString(): String {
        return "KeyEvent(nativeKeyEvent=$nativeKeyEvent)"
    }
}
