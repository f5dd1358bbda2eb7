package de.talvovio.meincongstar.features.resetpassword.mars

/**
 * Body of POST v12/setpassword; no screen of the older app sends it.
 */
class SetPasswordRequest
