/*
 * Maps an EditorInfo to a RecordingInputConnection; implementations decide how the editor info is
 * used.
 */
package obfuscated

import android.view.inputmethod.EditorInfo
import androidx.compose.foundation.text.input.internal.RecordingInputConnection

interface InputConnectionFactory {
    fun createInputConnection(editorInfo: EditorInfo): RecordingInputConnection
}
