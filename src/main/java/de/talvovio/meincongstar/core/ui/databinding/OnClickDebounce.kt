package de.talvovio.meincongstar.core.ui.databinding

import android.view.View
import obfuscated.ClickDebouncer

/**
 * Passes a click on to [listener] unless it follows the last passed one too quickly (a double
 * tap runs an action once).
 */
class OnClickDebounce(private val listener: View.OnClickListener) : View.OnClickListener {

    private val debouncer = ClickDebouncer()

    override fun onClick(view: View) {
        if (debouncer.isValidClick) {
            listener.onClick(view)
        }
    }
}
