// Stand-in for the backend's contact data change of the current app: the new address, phone numbers and e-mail, confirmed by the one-time code the profile asked for.
package backend

import com.google.gson.JsonObject

internal class ContactData(private val state: BackendState) {

    /**
     * PUT contact-data (ChangeContactDataRequest: address, landlineNumber, mobileNumber, email, token):
     * only the parts sent change; a phone number sent as null is removed. The token is the code the
     * customer confirmed for this change, and it is used up by it.
     */
    fun update(customer: Customer, call: Call): Reply {
        if (customer.contactDataLocked) return standardError(400, 400, "Die Kontaktdaten können gerade nicht geändert werden.")
        val request = call.jsonObject()
        val code = state.oneTimeCodes.firstOrNull { it.customer == customer && it.verified && it.code == request.text("token") }
            ?: return standardError(400, 400, "Der Bestätigungscode ist ungültig.")
        state.oneTimeCodes.remove(code)
        request.text("email")?.let { customer.email = it }
        request.objectAt("address")?.let { customer.address = Address(it.text("street"), it.text("houseNumber"), it.text("zip"), it.text("city")) }
        if (request.has("landlineNumber")) customer.phone = request.objectAt("landlineNumber")?.let { Phone(it.text("areaCode"), it.text("cli")) }
        if (request.has("mobileNumber")) customer.mobile = request.objectAt("mobileNumber")?.let { Phone(it.text("areaCode"), it.text("cli")) }
        return noContent()
    }

    private fun JsonObject.text(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

    private fun JsonObject.objectAt(name: String): JsonObject? = get(name)?.takeIf { it.isJsonObject }?.asJsonObject
}
