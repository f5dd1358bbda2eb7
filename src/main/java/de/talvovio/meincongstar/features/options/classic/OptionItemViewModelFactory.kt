package de.talvovio.meincongstar.features.options.classic

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.shared.database.AvailableOption
import de.talvovio.meincongstar.shared.database.Footnote

/**
 * Creates the view model of one available option's row; its footnotes are published on the
 * list's [footnotes] event.
 */
class OptionItemViewModelFactory(
    private val host: FragmentActivity,
    private val availableOption: AvailableOption,
    private val footnotes: SingleLiveEvent<List<Footnote>>
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        AvailableOptionItemViewModel(availableOption, footnotes, host) as T
}
