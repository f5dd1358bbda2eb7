package de.talvovio.meincongstar.shared.ui.validation

import androidx.appcompat.widget.SwitchCompat
import com.mobsandgeeks.saripaar.adapter.ViewDataAdapter

/**
 * Reads whether a switch is on, for the rules that check a Boolean.
 */
class SwitchCompatBooleanAdapter : ViewDataAdapter<SwitchCompat, Boolean> {
    override fun getData(view: SwitchCompat): Boolean = view.isChecked
}
