// Stand-in for the backend's one-time codes of a signed-in customer, the password change and the older app's password reset (v12 paths), with the password rules it checks.
package backend

/** Characters a password may hold: letters, digits and the symbols the apps list. */
private val PASSWORD_CHARACTERS = Regex("^[a-zA-Z\\d\\Q°!\"§$%&/()=?\\`^{}´+~#<>|;:,._-²³@µüöäÜÖÄß'*\\E]*$")

/**
 * Why the backend refuses [password] as a customer's new password: the ChangePasswordError code of
 * a change and the code of a reset (PUT passwords); null when it takes it.
 */
internal fun passwordRefusal(customer: Customer, password: String): PasswordRefusal? {
    val groups = listOf<(Char) -> Boolean>({ it in 'a'..'z' }, { it in 'A'..'Z' }, { it in '0'..'9' }, { !it.isLetterOrDigit() })
    return when {
        password.isEmpty() -> PasswordRefusal(1354, 122, "Bitte gib ein neues Passwort ein.")
        password.length < 8 -> PasswordRefusal(1350, 122, "Das Passwort ist zu kurz.")
        password.length > 32 -> PasswordRefusal(1351, 122, "Das Passwort ist zu lang.")
        !PASSWORD_CHARACTERS.matches(password) -> PasswordRefusal(1353, 125, "Das Passwort enthält nicht erlaubte Zeichen.")
        groups.count { group -> password.any(group) } < 3 -> PasswordRefusal(1352, 126, "Das Passwort ist nicht sicher genug.")
        password.equals(customer.userName, ignoreCase = true) -> PasswordRefusal(1356, 127, "Das Passwort darf nicht dem Benutzernamen entsprechen.")
        else -> null
    }
}

internal class PasswordRefusal(val errorCode: Int, val resetCode: Int, val text: String)

/** The SMS of a password reset, with %s where the code goes. */
internal const val RESET_SMS = "Dein Code zum Zurücksetzen deines Passworts: %s"

internal class OneTimeCodes(private val state: BackendState) {

    /** POST customers/{id}/one-time-authorizations (OtpRequest: type, msisdn or email): sends a code. */
    fun request(customer: Customer, call: Call): Reply {
        val request = call.jsonObject()
        val number = request.get("msisdn")?.takeUnless { it.isJsonNull }?.asString
        val email = request.get("email")?.takeUnless { it.isJsonNull }?.asString
        val destination = when {
            number != null && customer.contracts.any { normalizeNumber(it.msisdn.number) == normalizeNumber(number) } ->
                normalizeNumber(number)
            number == null && email != null && email.equals(customer.email, ignoreCase = true) -> email.lowercase()
            else -> return standardError(400, 524, "Diese Rufnummer gehört nicht zu deinem Kundenkonto.")
        }
        val code = state.sendCode(destination, "Dein Bestätigungscode für die Änderung deiner Daten: %s")
        state.oneTimeCodes.removeAll { it.customer == customer }
        state.oneTimeCodes += OneTimeCode(destination, code, customer = customer)
        return noContent()
    }

    /** GET customers/{id}/one-time-authorizations/{token}?type= (OtpVerificationResponse: valid). */
    fun verify(customer: Customer, call: Call): Reply {
        val sent = state.oneTimeCodes.firstOrNull { it.customer == customer }
        val valid = sent != null && sent.code == call.params[1]
        if (valid) sent!!.verified = true
        return ok(mapOf("valid" to valid))
    }

    /** PUT customers/{id}/password (ChangePasswordRequest: oldPassword, newPassword), errors as ChangePasswordError. */
    fun changePassword(customer: Customer, call: Call): Reply {
        val request = call.jsonObject()
        val oldPassword = request.get("oldPassword")?.asString.orEmpty()
        val newPassword = request.get("newPassword")?.asString.orEmpty()
        if (oldPassword != customer.password) return standardError(400, 1357, "Das aktuelle Passwort ist nicht richtig.")
        if (newPassword == oldPassword) return standardError(400, 1355, "Das neue Passwort muss sich vom bisherigen unterscheiden.")
        passwordRefusal(customer, newPassword)?.let { return standardError(400, it.errorCode, it.text) }
        customer.password = newPassword
        return noContent()
    }

    /** POST v12/changepassword: the older app's password change, answered as the current one. */
    fun legacyChangePassword(customer: Customer, call: Call): Reply =
        changePassword(customer, call).let { if (it.status == 204) ok(emptyMap<String, Any>()) else it }

    /** POST v12/requestconfirmationcode (ConfirmationCodeRequest: msisdn): texts a code for the password reset. */
    fun legacyRequestCode(call: Call): Reply {
        val number = normalizeNumber(call.jsonObject().get("msisdn")?.takeUnless { it.isJsonNull }?.asString.orEmpty())
        state.customerByNumber(number)
            ?: return standardError(400, 524, "Zu dieser Rufnummer ist kein Kundenkonto bekannt.")
        val code = state.sendCode(number, RESET_SMS)
        state.oneTimeCodes.removeAll { it.number == number && it.customer == null }
        state.oneTimeCodes += OneTimeCode(number, code)
        return ok(mapOf("message" to "Der Code wurde an $number gesendet."))
    }

    /** POST v12/validateconfirmationcode (msisdn, confirmationCode) -> valid. */
    fun legacyValidateCode(call: Call): Reply {
        val request = call.jsonObject()
        val number = normalizeNumber(request.get("msisdn")?.takeUnless { it.isJsonNull }?.asString.orEmpty())
        val sent = state.oneTimeCodes.firstOrNull { it.number == number && it.customer == null }
        val valid = sent != null && sent.code == request.get("confirmationCode")?.takeUnless { it.isJsonNull }?.asString
        if (valid) sent!!.verified = true
        return ok(mapOf("valid" to valid))
    }

    /** POST v12/setpassword (msisdn, confirmationCode, password) -> userName; a code no longer good is refused with 403. */
    fun legacySetPassword(call: Call): Reply {
        val request = call.jsonObject()
        val number = normalizeNumber(request.get("msisdn")?.takeUnless { it.isJsonNull }?.asString.orEmpty())
        val code = request.get("confirmationCode")?.takeUnless { it.isJsonNull }?.asString
        val sent = state.oneTimeCodes.firstOrNull { it.number == number && it.customer == null && it.verified && it.code == code }
        val customer = state.customerByNumber(number)
        if (sent == null || customer == null) {
            return standardError(403, 124, "Der Code ist ungültig oder abgelaufen. Bitte fordere einen neuen Code an.")
        }
        val password = request.get("password")?.asString.orEmpty()
        passwordRefusal(customer, password)?.let { return standardError(400, it.errorCode, it.text) }
        customer.password = password
        state.oneTimeCodes -= sent
        return ok(mapOf("userName" to customer.userName))
    }
}
