// Stand-in backend: the customer's push settings (the app's MarketingOptInService): the push user
// id his devices are named with at the push provider, made from his customer id, and his choice
// about marketing messages, which the app stores here.
package backend

import java.util.UUID

internal class PushSettings {

    fun settings(customer: Customer): Reply =
        ok(mapOf("uuid" to uuidOf(customer), "marketingOptIn" to customer.marketingOptIn))

    fun setMarketingOptIn(customer: Customer, call: Call): Reply {
        val choice = call.jsonObject().get("marketingOptIn")
        if (choice == null || !choice.isJsonPrimitive || !choice.asJsonPrimitive.isBoolean) {
            return standardError(400, 400, "Die Entscheidung fehlt.")
        }
        customer.marketingOptIn = choice.asBoolean
        return Reply(204)
    }

    private fun uuidOf(customer: Customer) = UUID.nameUUIDFromBytes("push:${customer.id}".toByteArray()).toString()
}
