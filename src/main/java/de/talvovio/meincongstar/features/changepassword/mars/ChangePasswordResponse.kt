package de.talvovio.meincongstar.features.changepassword.mars

/**
 * Answer of POST v12/changepassword; the older app reads nothing from the body.
 */
class ChangePasswordResponse
