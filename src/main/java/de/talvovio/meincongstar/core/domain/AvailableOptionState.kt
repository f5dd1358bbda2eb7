package de.talvovio.meincongstar.core.domain

/**
 * Whether an option can be booked now: as a new one, replacing a booked one, or not at all.
 */
enum class AvailableOptionState {
    CAN_BOOK_NEW_OPTION,
    CAN_REPLACE_OTHER_OPTION,
    NOT_BOOKABLE,
    BLOCKED_BY_OTHER_OPTION,
}
