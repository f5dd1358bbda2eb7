package de.talvovio.meincongstar.features.options

/**
 * How the options screen of the older app shows a tariff's options: as tabs of bookable options
 * (classic tariffs) or as the mixer of a mixer tariff.
 */
enum class OptionsVariant {
    CLASSIC,
    MIXER
}
