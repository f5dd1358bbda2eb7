package de.talvovio.meincongstar.features.oauth

import de.talvovio.meincongstar.features.oauth.mars.OauthErrorResponse

/**
 * The backend refused a login: [httpCode] is the status, [errorResponse] the OAuth error it sent
 * (e.g. "invalid_grant" for a wrong user name or password), when it sent one.
 */
class LoginFailedException(val httpCode: Int, val errorResponse: OauthErrorResponse?) :
    Exception("Login failed: HTTP $httpCode ${errorResponse?.error}") {

    /** The user name or the password was wrong. */
    val isWrongCredentials: Boolean
        get() = httpCode == 400 || httpCode == 401
}
