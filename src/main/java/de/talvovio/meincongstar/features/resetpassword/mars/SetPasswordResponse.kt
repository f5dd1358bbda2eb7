package de.talvovio.meincongstar.features.resetpassword.mars

/**
 * Answer of POST v12/setpassword; no screen of the older app reads it.
 */
class SetPasswordResponse
