// Stand-in for the backend's public sign-in endpoints (MarsAuthService, the older AuthService v12/login, v12/logout, v12/revalidate).
package backend


/** A TAN can be asked for again once this long has passed (the app counts down 60 s). */
private const val TAN_RESEND_MILLIS = 60_000L

internal class SignIn(private val state: BackendState) {

    /** POST login (grant_type=password, username, password, target, scope; header X-MFA-ENABLED). */
    fun login(call: Call): Reply {
        if (call.form("grant_type") != "password") return unsupportedGrant(call)
        val customer = state.customerByLogin(call.form("username"))
            ?.takeIf { it.password == call.form("password") }
            ?: return wrongCredentials()
        if (customer.mfaNumbers.isEmpty()) return tokens(state.openSession(customer), call)

        val target = call.form("target")
        val number = when {
            target.isNotEmpty() -> customer.mfaNumbers.firstOrNull { numberHash(it) == target }
                ?: return oauthError(400, "mfa_invalid_request", "unknown_target")
            customer.mfaNumbers.size == 1 -> customer.mfaNumbers.single()
            else -> return oauthError(
                401, "mfa_target_required", "Bitte wählen Sie die Rufnummer für die TAN.",
                "targets" to customer.mfaNumbers.map { mapOf("hash" to numberHash(it), "value" to maskedNumber(it)) },
            )
        }
        val now = System.currentTimeMillis()
        val pending = state.mfaChallenges.firstOrNull { it.customer == customer && it.number == number }
        if (pending != null && now - pending.sentAt < TAN_RESEND_MILLIS) {
            return oauthError(401, "mfa_already_requested", "Die TAN wurde bereits versendet.", "mfa_token" to pending.token)
        }
        val challenge = state.sendTan(customer, number, now)
        return oauthError(401, "mfa_required", "Die TAN wurde an ${maskedNumber(number)} gesendet.", "mfa_token" to challenge.token)
    }

    /** POST login-with-mfa (username, password, mfa_token, mtan). */
    fun loginWithMfa(call: Call): Reply {
        val challenge = state.mfaChallenges.firstOrNull { it.token == call.form("mfa_token") }
            ?: return oauthError(400, "mfa_invalid_request", "invalid_mfa_token")
        val customer = challenge.customer
        if (state.customerByLogin(call.form("username")) != customer || customer.password != call.form("password")) {
            return wrongCredentials()
        }
        if (call.form("mtan") != challenge.tan) return oauthError(400, "invalid_grant", "wrong_mtan")
        state.mfaChallenges -= challenge
        return tokens(state.openSession(customer), call)
    }

    /** POST login-with-token (username, password, token from PUT passwords): no TAN step. */
    fun loginWithToken(call: Call): Reply {
        val customer = state.loginTokens[call.form("token")]
            ?: return oauthError(400, "invalid_grant", "invalid_token")
        if (state.customerByLogin(call.form("username")) != customer || customer.password != call.form("password")) {
            return wrongCredentials()
        }
        state.loginTokens -= call.form("token")
        return tokens(state.openSession(customer), call)
    }

    /** POST refresh (grant_type=refresh_token, refresh_token, scope). */
    fun refresh(call: Call): Reply {
        if (call.form("grant_type") != "refresh_token") return unsupportedGrant(call)
        val session = state.sessionByRefreshToken(call.form("refresh_token"))
            ?: return oauthError(400, "invalid_grant", "invalid_token")
        state.renew(session)
        return tokens(session, call)
    }

    /** POST v12/login: the older app logs in and refreshes through one path; its API has no TAN step. */
    fun legacyLogin(call: Call): Reply = when (call.form("grant_type")) {
        "refresh_token" -> refresh(call)
        "password" -> state.customerByLogin(call.form("username"))?.takeIf { it.password == call.form("password") }
            ?.let { tokens(state.openSession(it), call) } ?: wrongCredentials()
        else -> unsupportedGrant(call)
    }

    /** POST logout (access_token, refresh_token): both tokens stop working. */
    fun logout(call: Call): Reply {
        state.sessions.removeAll { it.accessToken == call.form("access_token") || it.refreshToken == call.form("refresh_token") }
        return noContent()
    }

    /** POST revalidate (access_token, password): the step-up re-authentication. */
    fun revalidate(call: Call): Reply {
        val session = state.sessionByAccessToken(call.form("access_token"))?.takeUnless { it.accessTokenExpired() }
            ?: return oauthError(400, "invalid_grant", "invalid_token")
        if (session.customer.password != call.form("password")) return oauthError(400, "invalid_grant", "wrong_credentials")
        session.reauthenticate = false
        return noContent()
    }

    /** POST one-time-authorizations (OtpRequest: type, msisdn, customerNumber): texts a code. */
    fun requestOneTimeAuthorization(call: Call): Reply {
        val request = call.jsonObject()
        val number = request.get("msisdn")?.takeUnless { it.isJsonNull }?.asString.orEmpty()
        val customerNumber = request.get("customerNumber")?.takeUnless { it.isJsonNull }?.asString
        val customer = state.customerByNumber(number)
        // 524: the number is unknown (shown at its field); 528: number and customer number don't match (at both).
        if (customer == null) return standardError(400, 524, "Zu dieser Rufnummer ist kein Kundenkonto bekannt.")
        if (customerNumber != null && customerNumber != customer.customerNumber) {
            return standardError(400, 528, "Rufnummer und Kundennummer passen nicht zusammen.")
        }
        val code = state.sendCode(number, RESET_SMS)
        state.oneTimeCodes.removeAll { it.number == normalizeNumber(number) && it.customer == null }
        state.oneTimeCodes += OneTimeCode(normalizeNumber(number), code)
        return noContent()
    }

    /** GET one-time-authorizations/{token}?type=&msisdn= (OtpVerificationResponse: valid). */
    fun verifyOneTimeAuthorization(call: Call): Reply {
        val sent = state.oneTimeCodes.firstOrNull { it.number == normalizeNumber(call.query("msisdn").orEmpty()) && it.customer == null }
        val valid = sent != null && sent.code == call.params[0]
        if (valid) sent!!.verified = true
        return ok(mapOf("valid" to valid))
    }

    /** PUT passwords (SetPasswordRequest: otpType, otpValue, password, phoneNumber) -> SetPasswordResponse (userName, token). */
    fun setPassword(call: Call): Reply {
        val request = call.jsonObject()
        val number = normalizeNumber(request.get("phoneNumber")?.asString.orEmpty())
        val sent = state.oneTimeCodes.firstOrNull {
            it.number == number && it.customer == null && it.verified && it.code == request.get("otpValue")?.asString
        }
        val customer = state.customerByNumber(number)
        if (sent == null || customer == null) {
            // 124: the app starts the reset again from step 1.
            return standardError(400, 124, "Der Code ist ungültig oder abgelaufen. Bitte fordern Sie einen neuen Code an.")
        }
        val password = request.get("password")?.asString.orEmpty()
        passwordRefusal(customer, password)?.let { return standardError(400, it.resetCode, it.text) }
        customer.password = password
        state.oneTimeCodes -= sent
        val token = java.util.UUID.randomUUID().toString()
        state.loginTokens[token] = customer
        return ok(mapOf("userName" to customer.userName, "token" to token))
    }

    /** LoginResponse: access_token, token_type, expires_in, refresh_token, scope, customerId. */
    private fun tokens(session: Session, call: Call) = ok(
        mapOf(
            "access_token" to session.accessToken,
            "token_type" to "bearer",
            "expires_in" to accessTokenSeconds(),
            "refresh_token" to session.refreshToken,
            "scope" to call.form("scope").ifEmpty { "app" },
            "customerId" to session.customer.id,
        )
    )

    private fun wrongCredentials() = oauthError(400, "invalid_grant", "wrong_credentials")

    private fun unsupportedGrant(call: Call) = oauthError(400, "unsupported_grant_type", call.form("grant_type"))
}
