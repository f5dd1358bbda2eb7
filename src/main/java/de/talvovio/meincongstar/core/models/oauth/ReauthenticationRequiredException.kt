package de.talvovio.meincongstar.core.models.oauth

import java.io.IOException

/**
 * The backend asks the user to enter the password again before it answers the call.
 */
class ReauthenticationRequiredException : IOException("Reauthentication required")
