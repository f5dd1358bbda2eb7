// Stand-in for the Credentials API of Google Play services auth (play-services-auth), which no
// registry serves: only the members the app calls.
package com.google.android.gms.auth.api.credentials

/**
 * The answer to a [CredentialRequest]: the stored sign-in data found.
 */
class CredentialRequestResponse(val credential: Credential?)
