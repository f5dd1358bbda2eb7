// Stand-in for the answer to a Smart Lock credential request of play-services-auth (see
// Credential.kt).
package com.google.android.gms.auth.api.credentials

class CredentialRequestResponse(val credential: Credential?)
