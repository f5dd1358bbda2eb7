/*
 * True only when an encrypted password is present and non-empty.
 */
package de.talvovio.meincongstar.features.biometrics

internal object EncryptedPasswordCheck : (String?) -> Boolean {
    override fun invoke(encryptedPassword: String?) = !encryptedPassword.isNullOrEmpty()
}
