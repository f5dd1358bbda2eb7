package obfuscated

import de.talvovio.meincongstar.features.options.mars.AvailableOptionState
import de.talvovio.meincongstar.features.options.mars.OptionStatusGroup

/**
 * Which options of a group the options screen lists: available ones that are not sales-stopped,
 * booked ones that are not over, sorted by their status' rank.
 */
object AvailableOptionPredicate : (AvailableOption) -> Boolean {

    /** The states in which an option can be chosen for booking. */
    val selectableStates = setOf(
        AvailableOptionState.CAN_BOOK_NEW_OPTION,
        AvailableOptionState.CAN_REPLACE_OTHER_OPTION
    )

    override fun invoke(availableOption: AvailableOption): Boolean = !availableOption.isSalesStopped
}

object BookedOptionPredicate : (BookedOption) -> Boolean {
    override fun invoke(bookedOption: BookedOption): Boolean = bookedOption.status.group != OptionStatusGroup.INACTIVE
}

class BookedOptionComparator : Comparator<BookedOption> {
    override fun compare(first: BookedOption, second: BookedOption): Int = first.status.sortOrder - second.status.sortOrder
}
