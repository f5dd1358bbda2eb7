package de.talvovio.meincongstar.core.dialog

/**
 * The dialogs whose turn and cooldown the [DialogRepository] keeps.
 */
enum class DialogName {
    PLAY_STORE_RATING,
    AIRSHIP_APP_OBSCURED,
    AIRSHIP_PUSH_OPT_IN,
    AIRSHIP_MARKETING_OPT_IN,
    AIRSHIP_APP_UPDATED,
}
