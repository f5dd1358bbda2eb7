package de.talvovio.meincongstar.core.util

import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.getSystemService
import de.talvovio.penny.R

/**
 * Sets the soft input mode of the current activity and resets it to the default when leaving the composition.
 */
@Composable
fun SetSoftInputMode(mode: Int) {
    // If no activity is found, both effects do nothing.
    val activity = LocalContext.current.findActivity()
    // Keyed on Unit, so this runs once on entering the composition, and a later change to mode is
    // not applied.
    LaunchedEffect(Unit) {
        activity?.window?.setSoftInputMode(mode)
    }
    // On leaving, the mode is reset to this resource value, not to the mode that was active before
    // entering.
    val defaultInputMode = LocalContext.current.resources.getInteger(R.integer.default_soft_input_mode)
    DisposableEffect(Unit) {
        onDispose {
            activity?.window?.setSoftInputMode(defaultInputMode)
        }
    }
}

/**
 * Requests focus and shows the keyboard once the view's window has focus.
 */
fun View.requestFocusWhenAttached() {
    // Focus is requested first so that the isFocused checks below show what that request achieved.
    requestFocus()
    if (hasWindowFocus()) {
        // the view already has window focus, so we can just request focus when possible
        if (isFocused) {
            // the view already is in focus, so we can safely request it
            show()
        }
    } else {
        // the view does not yet have window focus, so we need to listen for it
        viewTreeObserver.addOnWindowFocusChangeListener(object: ViewTreeObserver.OnWindowFocusChangeListener{
            override fun onWindowFocusChanged(hasFocus: Boolean) {
                if (hasFocus) {
                    // now we should have window focus, so we can request view focus
                    if (isFocused) {
                        // now we are actually in focus, so we can safely show the keyboard
                        show()
                    }
                    // The listener is removed only after focus arrives, so focus-loss events keep
                    // it waiting.
                    viewTreeObserver.removeOnWindowFocusChangeListener(this)
                }
            }
        })
    }
}

/**
 * Show the keyboard.
 */
private fun View.show() {
    // Posted so that showSoftInput runs after the current message, once focus handling has
    // finished.
    post {
        val inputMethodManager = context.getSystemService<InputMethodManager>()
        inputMethodManager?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }
}
