package de.talvovio.meincongstar.features.login

/**
 * What the login screen's bottom sheet shows.
 */
enum class BottomSheetPage {
    /** The options menu: prepaid card activation, privacy, contract termination. */
    NAVIGATION_MENU,

    /** The numbers the TAN can be sent to. */
    SELECT_MSISDN_FOR_SENDING_TAN_TO,

    /** The TAN entry. */
    VALIDATE_TAN,
}
