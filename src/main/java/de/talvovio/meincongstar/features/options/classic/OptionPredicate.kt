package de.talvovio.meincongstar.features.options.classic

import de.talvovio.meincongstar.features.options.mars.AvailableOptionState
import de.talvovio.meincongstar.shared.database.AvailableOption

/**
 * Whether an available option can be chosen: it has an option that is not disabled, and the
 * backend lets it be booked, as a new option or in place of a booked one. Options the backend
 * sends without a booking state count as bookable.
 */
class OptionPredicate : (AvailableOption) -> Boolean {

    override fun invoke(availableOption: AvailableOption): Boolean {
        val option = availableOption.option ?: return false
        return !option.disabled && availableOption.bookable in bookableStates
    }

    private companion object {
        val bookableStates = setOf(
            null,
            AvailableOptionState.CAN_BOOK_NEW_OPTION,
            AvailableOptionState.CAN_REPLACE_OTHER_OPTION
        )
    }
}
