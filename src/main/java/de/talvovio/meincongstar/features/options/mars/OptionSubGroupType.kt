package de.talvovio.meincongstar.features.options.mars

/**
 * The part of an option group an info text belongs to: the basic options or the turbo options.
 */
enum class OptionSubGroupType {
    BASIC,
    TURBO
}
