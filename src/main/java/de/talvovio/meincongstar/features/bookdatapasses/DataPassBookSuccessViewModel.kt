/*
 * Picks the success title and message from the booked pass, which it reads from SavedStateHandle
 * under the "extra data pass" key. Both are fixed at construction time. A missing pass falls back
 * to the regular, not speed-on, texts.
 */
package de.talvovio.meincongstar.features.bookdatapasses

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import de.talvovio.meincongstar.shared.database.DataPass
import de.talvovio.penny.R

class DataPassBookSuccessViewModel @ViewModelInject constructor(
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    private val dataPass: DataPass? = savedStateHandle.get(
        "extra data pass"
    )

    val titleRes: Int =
        if (dataPass != null && dataPass.isSpeedOn) R.string.datapass_checkout_datapass_booked_success_title_speedon
        else R.string.datapass_checkout_datapass_booked_success_title

    val messageRes: Int =
        if (dataPass != null && dataPass.isSpeedOn) R.string.datapass_checkout_datapass_booked_success_message_speedon
        else R.string.datapass_checkout_datapass_booked_success_message
}
