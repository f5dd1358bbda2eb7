package obfuscated

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Carries the result of a one-time code entry from its screen back to the screen that opened it:
 * both look it up in the navigation's shared store under the same name.
 */
class OtpResultViewModel : ViewModel() {

    /** The accepted code; null until one is entered and again once the opener handled it. */
    val result = MutableStateFlow<OtpResult?>(null)

    fun clearResult() {
        result.value = null
    }
}
