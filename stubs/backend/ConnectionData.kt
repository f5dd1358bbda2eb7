// Stand-in for the backend's itemised connection data (EVN): the records a contract stores and the setting that decides whether and how they are stored.
package backend

import com.google.gson.JsonObject

internal class ConnectionData {

    /** The contract's setting; a contract without one offers no connection data (404). */
    private fun setting(contract: Contract): ConnectionDataSetting =
        contract.connectionData ?: throw Refusal(standardError(404, 404, "Für diesen Vertrag gibt es keinen Einzelverbindungsnachweis."))

    /** GET (v12/)customers/{customerId}/contracts/{contractId}/connection-data (List<Record>): the stored records, newest first. */
    fun records(contract: Contract): Reply = ok(setting(contract).records.sortedByDescending { it.date }.map { record ->
        mapOf(
            "date" to record.date, "count" to record.count, "type" to record.type,
            "subject" to record.subject, "network" to record.network, "amount" to record.amount,
        )
    })

    /**
     * PATCH v12/customers/{customerId}/contracts/{contractId}/ (ConnectionDataConfigRequest) and
     * PUT customers/{customerId}/contracts/{contractId}/connection-data/config: switched off, the
     * stored records are deleted; the short format keeps the numbers without their last three digits.
     */
    fun configure(contract: Contract, call: Call): Reply {
        val setting = setting(contract)
        val body = call.jsonObject()
        val config = body.get("connectionDataConfig")?.takeIf { it.isJsonObject }?.asJsonObject ?: body
        val active = config.get("active")?.takeUnless { it.isJsonNull }?.asBoolean
            ?: return standardError(400, 400, "Die Einstellung fehlt.")
        val format = config.text("format") ?: if (active) "FULL" else "NONE"
        if (format !in listOf("NONE", "SHORT", "FULL")) return standardError(400, 400, "Unbekanntes Format: $format")
        setting.active = active
        setting.format = if (active) format else "NONE"
        setting.records = when {
            !active -> mutableListOf()
            format == "SHORT" -> setting.records.map { it.shortened() }.toMutableList()
            else -> setting.records
        }
        return Reply(204)
    }

    private fun ConnectionRecord.shortened() =
        if (type == "OTHERS" || subject == null || subject.endsWith("xxx")) this
        else ConnectionRecord(date, count, type, subject.dropLast(3) + "xxx", network, amount)

    private fun JsonObject.text(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

    companion object {
        /** The contract's setting as the contract's answers carry it (ConnectionDataConfig), null without one. */
        fun config(contract: Contract): Map<String, Any?>? =
            contract.connectionData?.let { mapOf("active" to it.active, "format" to it.format) }
    }
}
