package de.talvovio.meincongstar.features.options.mars

/**
 * The group a booking [de.talvovio.meincongstar.features.main.mars.Status] belongs to.
 */
enum class OptionStatusGroup {
    ORDERED,
    ACTIVE,
    INACTIVE
}
