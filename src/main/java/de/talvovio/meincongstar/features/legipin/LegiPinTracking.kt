package de.talvovio.meincongstar.features.legipin

/**
 * The values the legitimation PIN screen tracks with its events (as their names).
 */
enum class LegiPinTracking {
    LEGI_PIN_EXISTING,
    LEGI_PIN_NOT_EXISTING,
    LEGI_PIN_INITIALLY_SET,
    LEGI_PIN_CHANGED,
    SAVE_LEGI_PIN_FAILED
}
