package de.talvovio.meincongstar.core.models.oauth

/**
 * The user did not re-authenticate, so the call that asked for it fails.
 */
class ReauthenticationFailedException : Exception("Reauthentication failed")
