package de.talvovio.meincongstar.features.contactdata

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.flow.FlowCollector

// Triggers the focus requester whenever true is emitted.
class FocusRequestCollector<T>(
    private val focusRequester: FocusRequester
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Every emitted value must be a Boolean or this throws ClassCastException; false emissions
        // are ignored.
        if (value as Boolean) {
            focusRequester.requestFocus()
        }
    }
}
