package de.talvovio.meincongstar.features.resetpassword.mars

/**
 * Answer of POST v12/setpassword: the user name of the login whose password was set; null when
 * the backend sends none.
 */
data class SetPasswordResponse(val userName: String? = null)
