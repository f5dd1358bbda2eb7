package obfuscated

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult

/**
 * The end of an effect that changed the window's soft input mode: sets the activity's window back
 * to [defaultInputMode].
 */
class SoftInputModeRestorer(
    private val activity: Activity,
    private val defaultInputMode: Int,
) : DisposableEffectResult {
    override fun dispose() {
        activity.window?.setSoftInputMode(defaultInputMode)
    }
}
