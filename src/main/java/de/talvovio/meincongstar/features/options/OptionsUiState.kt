/*
 * Holds what the options screen renders: a dialog state and one page per option group, each page
 * pairing booked with available options, plus the selected page and whether adding a multi SIM is
 * shown.
 */
package de.talvovio.meincongstar.features.options

import de.talvovio.meincongstar.core.ui.components.DialogState
import obfuscated.AvailableOption
import obfuscated.BookedOption
import obfuscated.OptionGroup

data class OptionsUiState(
    val state: DialogState,
    val pages: List<Page>,
    val selectedPageIndex: Int,
    val showAddMultiSim: Boolean,
) {

    data class Page(
        val optionGroup: OptionGroup,
        val bookedOptions: List<BookedOption>,
        val availableOptions: List<AvailableOption>,
    )

}
