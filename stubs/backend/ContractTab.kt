// Stand-in for the backend's contract-tab data: the web links a contract offers, its notice period and its contingents, computed from the contract's state.
package backend

import java.time.LocalDate

/** The carrier's web pages the links lead to (the app counts this host as its own). */
private const val WEB = "https://www.mobilecarrier.example/"

/** Months of notice before the end of the minimum term. */
private const val NOTICE_MONTHS = 3L

internal object ContractTab {

    /** Not yet terminated: an end date is only set once the contract is cancelled. */
    private fun running(contract: Contract) = contract.endDate == null

    private fun postpaid(contract: Contract) = contract.productType == "POSTPAID"

    /** A contract-bound page, opened with a web token that signs the customer in there. */
    private fun page(path: String, contract: Contract, requiresWebtoken: Boolean = true) =
        mapOf("url" to "$WEB$path?vertrag=${contract.contractNumber}", "requiresWebtoken" to requiresWebtoken)

    /** ContractLinksDto: cancel and prolong while the contract runs; devices and partner cards for postpaid; the third-party lock for all; the router set-up for fixed lines; the communication settings where the contract offers them. */
    fun links(contract: Contract): Map<String, Any?> = listOfNotNull(
        ("contractTermination" to page("vertrag/kuendigen", contract)).takeIf { running(contract) },
        ("contractProlongation" to page("vertrag/verlaengern", contract)).takeIf { running(contract) && postpaid(contract) },
        ("devicePurchase" to page("geraete", contract)).takeIf { postpaid(contract) },
        ("partnerCard" to page("partnerkarte", contract)).takeIf { postpaid(contract) },
        "thirdPartyLock" to page("drittanbietersperre", contract),
        ("pwResetWebviewContent" to page("router/einrichten", contract)).takeIf { contract.productType == "FIXED" },
        ("kekSettings" to page("kommunikation", contract)).takeIf { contract.communicationSettings },
    ).toMap()

    /** LastTerminationDto: notice period and the last day to give notice for the end of the minimum term. */
    fun lastTermination(contract: Contract): Map<String, Any?>? {
        val end = contract.earliestEndDate?.takeIf { running(contract) } ?: return null
        return mapOf("text" to "$NOTICE_MONTHS Monate zum Ende der Mindestlaufzeit", "date" to lastNoticeDay(end).toString())
    }

    private fun lastNoticeDay(earliestEnd: String): LocalDate = LocalDate.parse(earliestEnd).minusMonths(NOTICE_MONTHS)

    /** The older Links: the same pages by the older names. */
    fun legacyLinks(contract: Contract): Map<String, Any?> = links(contract).let { links ->
        mapOf(
            "terminationUrl" to (links["contractTermination"] as? Map<*, *>)?.get("url"),
            "prolongationUrl" to (links["contractProlongation"] as? Map<*, *>)?.get("url"),
            "devicePurchaseUrl" to (links["devicePurchase"] as? Map<*, *>)?.get("url"),
        )
    }

    /** The current product card's bullets: the tariff's data volume, minutes and SMS. */
    fun contingentInfos(contract: Contract): List<String> = listOfNotNull(
        contract.dataPasses.firstOrNull { it.type == null }?.let { pass ->
            "${volume(pass.initialBytes)} Datenvolumen" + (pass.bandwidth?.let { " mit bis zu $it" } ?: "")
        },
        contract.telephony?.let { it.included?.let { minutes -> "$minutes Minuten" } ?: "Telefonie-Flat in alle deutschen Netze" },
        contract.sms?.let { it.included?.let { count -> "$count SMS" } ?: "SMS-Flat" },
    )
}
