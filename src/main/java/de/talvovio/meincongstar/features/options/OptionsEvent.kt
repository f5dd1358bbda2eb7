/*
 * Defines the user actions that the options screen can report: plain clicks such as adding a multi
 * SIM or answering the error dialog, and clicks that carry the page index or option involved.
 */
package de.talvovio.meincongstar.features.options

import obfuscated.AvailableOption
import obfuscated.BookedOption

sealed class OptionsEvent {

    data object AddMultiSimClicked : OptionsEvent()

    data object OnErrorOkClick : OptionsEvent()

    data object OnErrorCancelClick : OptionsEvent()

    /**
     * Carries the zero-based position in the pages list.
     */
    data class OnSwitchToPage(val index: Int) : OptionsEvent()

    data class OnBookedItemClicked(val bookedOption: BookedOption) : OptionsEvent()

    data class OnAvailableItemClicked(val availableOption: AvailableOption) : OptionsEvent()

    data class OnAvailableItemFootnoteClicked(
        val availableOption: AvailableOption
    ) : OptionsEvent()

}
