package obfuscated

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import javax.inject.Inject

/**
 * Fills in a one-time code the user copied from the SMS: when a code entry registers (each time it
 * comes to the front), a six-digit code on the clipboard that was not handed over before is passed
 * to it.
 */
class SmsHandler @Inject constructor(private val application: Application) {

    private var onCode: ((String) -> Unit)? = null

    /** The code last handed over, so the same copy is not filled in twice. */
    private var lastCode: String? = null

    fun register(onCode: (String) -> Unit) {
        this.onCode = onCode
        val clipboard = application.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        val text = clipboard.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(application)?.trim()?.toString()
        if (text != null && CODE.matches(text) && text != lastCode) {
            lastCode = text
            onCode(text)
        }
    }

    fun unregister() {
        onCode = null
    }

    private companion object {
        val CODE = Regex("\\d{6}")
    }
}
