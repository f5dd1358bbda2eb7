/*
 * Wraps a ChangePasswordError and display text, using the error's cause key as the exception
 * message.
 */
package de.talvovio.meincongstar.core.network.mars.changepassword

import androidx.annotation.Keep

@Keep
class ChangePasswordException(val error: ChangePasswordError, val errorText: String) : Exception(error.errorCause)
