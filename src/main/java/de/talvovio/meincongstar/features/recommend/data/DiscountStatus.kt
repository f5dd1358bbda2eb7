package de.talvovio.meincongstar.features.recommend.data

/**
 * Where a friend-zone discount level stands: reached ([ACTIVE]), reached once a recommended
 * friend's contract starts ([PENDING]), still to reach ([FUTURE]), no longer held ([INACTIVE]);
 * [UNKNOWN] for a status the app does not know.
 */
enum class DiscountStatus {
    ACTIVE,
    PENDING,
    FUTURE,
    INACTIVE,
    UNKNOWN,
}
