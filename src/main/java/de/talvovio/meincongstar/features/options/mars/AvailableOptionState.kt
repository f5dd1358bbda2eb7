package de.talvovio.meincongstar.features.options.mars

/**
 * Whether an available option can be booked, as the backend reports it in "bookable".
 */
enum class AvailableOptionState {
    CAN_BOOK_NEW_OPTION,
    CAN_REPLACE_OTHER_OPTION,
    NOT_BOOKABLE,
    BLOCKED_BY_OTHER_OPTION
}
