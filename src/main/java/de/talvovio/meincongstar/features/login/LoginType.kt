/*
 * Names how a user signed in; each constant carries a fixed loggedName string, and CLASSIC is
 * LoginActivity's fallback.
 */
package de.talvovio.meincongstar.features.login

enum class LoginType(val loggedName: String) {

    BIOMETRICS("authorizedWithBiometrics"),

    SMARTLOCK("authorizedWithSmartLock"),

    CLASSIC("classicLogin"),

    AUTOFILL("authorizedWithAutofill"),

    CREDENTIAL_MANAGER("authorizedWithCredentialManager"),
}
