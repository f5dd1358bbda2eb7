// Stand-in for the backend's authenticated customer paths (MarsService / ProtectedApiService) the start, contract choice and dashboard read.
package backend

import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

internal val BERLIN: ZoneId = ZoneId.of("Europe/Berlin")

internal fun now(): ZonedDateTime = ZonedDateTime.now(BERLIN).truncatedTo(ChronoUnit.SECONDS)

internal fun timestamp(time: ZonedDateTime): String = time.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

internal class CustomerData {
    private val dashboard = Dashboard()

    /** GET customers/{customerId} (CustomerDto). */
    fun customer(customer: Customer): Reply = ok(
        mapOf(
            "id" to customer.id,
            "customerNumber" to customer.customerNumber,
            "userName" to customer.userName,
            "salutation" to customer.salutation,
            "title" to customer.title,
            "firstName" to customer.firstName,
            "lastName" to customer.lastName,
            "email" to customer.email,
            "mailVerificationState" to customer.mailVerificationState,
            "address" to customer.address,
            "phone" to customer.phone,
            "mobile" to customer.mobile,
            "contactDataLocked" to customer.contactDataLocked,
            "bankDataLocked" to customer.bankDataLocked,
        )
    )

    /** GET customers/{customerId}/contracts (List<ContractSummaryDto>). */
    fun contracts(customer: Customer): Reply = ok(customer.contracts.map { contract ->
        mapOf(
            "id" to contract.id,
            "type" to contract.productType,
            "msisdn" to contract.msisdn,
            "canActivateSim" to contract.canActivateSim,
            "product" to mapOf("id" to contract.productId, "title" to contract.productTitle, "cluster" to "MOBILE", "type" to contract.productType),
            "simType" to contract.simType,
            "state" to mapOf("code" to contract.stateCode),
            "contractNumber" to contract.contractNumber,
            "startDate" to contract.startDate,
            "endDate" to contract.endDate,
            "offerNewContract" to contract.offerNewContract,
            "offerNewContractHotline" to contract.offerNewContractHotline,
            "links" to mapOf("orderStatus" to contract.orderStatusUrl?.let { mapOf("url" to it, "requiresWebtoken" to true) }),
        )
    })

    /** GET customers/{customerId}/contracts/{contractId} (ContractDto). */
    fun contract(contract: Contract): Reply = ok(
        mapOf(
            "id" to contract.id,
            "msisdn" to mapOf("areaCode" to contract.msisdn.areaCode, "lineNumber" to contract.msisdn.cli),
            "contractNumber" to contract.contractNumber,
            "addSimCardAllowed" to (contract.productType == "POSTPAID"),
            "product" to mapOf(
                "id" to contract.productId,
                "title" to contract.productTitle,
                "cluster" to (if (contract.productType == "FIXED") "FIXED" else "MOBILE"),
                "type" to contract.productType,
            ),
            "features" to mapOf("mgm" to (contract.recommendation != null), "providePwResetWebViewContent" to (contract.productType == "FIXED")),
            "recurringPrice" to mapOf(
                "durationLabel" to "monatlich",
                "chargedPrice" to contract.monthlyPrice,
                "originalPrice" to contract.monthlyPrice,
            ),
            "state" to mapOf("code" to contract.stateCode),
            "startDate" to contract.startDate,
            "endDate" to contract.endDate,
            "earliestEndDate" to contract.earliestEndDate,
            "simType" to contract.simType,
            "partnerCard" to false,
            "contingentInfos" to ContractTab.contingentInfos(contract),
            "links" to ContractTab.links(contract) + dashboard.contractLinks(contract),
            "lastTermination" to ContractTab.lastTermination(contract),
            "connectionDataConfig" to ConnectionData.config(contract),
        )
    )

    /**
     * GET customers/{customerId}/contracts/{contractId}/balance (BalanceDto): the prepaid credit
     * (prepaid contracts only) and the minutes and SMS used.
     */
    fun balance(contract: Contract): Reply {
        val now = now()
        return ok(
            mapOf(
                "prepaid" to contract.prepaidBalance?.let { prepaidBalance(it, now) },
                "telephony" to contract.telephony?.let {
                    mapOf("lastUpdated" to timestamp(now), "mobileContingent" to contingent(it, contract), "used" to it.used)
                },
                "sms" to contract.sms?.let {
                    mapOf("lastUpdated" to timestamp(now), "contingent" to contingent(it, contract), "used" to it.used)
                },
                "validUntil" to timestamp(now.plusDays(contract.balanceValidDays)),
            )
        )
    }

    /** The prepaid credit as the older PrepaidBalanceResponse names it: balance, timestamp. */
    fun prepaidBalance(amount: Double, now: ZonedDateTime) = mapOf("balance" to amount, "timestamp" to timestamp(now))

    /** A contingent of minutes or SMS; none included is a flat rate, on a prepaid contract paid per unit. */
    private fun contingent(usage: Usage, contract: Contract) = mapOf(
        "included" to usage.included,
        "type" to when {
            usage.included != null -> "CONTINGENT"
            contract.productType == "PREPAID" -> "PAY_PER_UNIT"
            else -> "FLATRATE"
        },
        "exhausted" to (usage.included != null && usage.used >= usage.included),
    )

    /** GET customers/{customerId}/contracts/{contractId}/dataconsumption (MarsDataConsumptionResponse). */
    fun dataConsumption(contract: Contract): Reply {
        val now = now()
        return ok(
            mapOf(
                "title" to contract.productTitle,
                "subTitle" to contract.msisdn.toString(),
                "shortTitle" to contract.productTitle,
                "customer" to mapOf("msisdn" to contract.msisdn.toString()),
                "passes" to contract.dataPasses.map { pass ->
                    val percentage = if (pass.initialBytes > 0) (pass.usedBytes * 100 / pass.initialBytes).toInt() else 0
                    mapOf(
                        "passName" to pass.name,
                        "usedVolume" to volume(pass.usedBytes),
                        "initialVolume" to volume(pass.initialBytes),
                        "percentageConsumption" to percentage,
                        "usedBytes" to pass.usedBytes,
                        "initialVolumeBytes" to pass.initialBytes,
                        "downloadBandwidth" to pass.bandwidth,
                        // The volume runs out at the start of the day after its last day.
                        "expiryTimestamp" to LocalDate.now(BERLIN).plusDays(pass.validDays + 1).atStartOfDay(BERLIN).toInstant().toEpochMilli(),
                        "lastUpdateTimestamp" to now.toInstant().toEpochMilli(),
                        "messagingOption" to false,
                        "speedStepDown" to (pass.usedBytes >= pass.initialBytes),
                        "type" to pass.type,
                        "lowDataWarning" to (percentage >= 80),
                    )
                },
                "bookableDataPassesAvailable" to contract.options.any { it.group == "DATA" && !it.booked },
            )
        )
    }

    /** GET customers/{customerId}/bills (List<BillDto>), newest first. */
    fun bills(customer: Customer): Reply = ok(customer.bills.sortedByDescending { it.date }.map { bill ->
        mapOf(
            "id" to bill.id,
            "number" to bill.number,
            "name" to bill.name,
            "date" to bill.date,
            "period" to bill.period,
            "amount" to bill.amount,
            "type" to bill.type,
        )
    })
}

/** A volume as the app shows it, in decimal units with a German comma: "3,5 GB", "800 MB". */
internal fun volume(bytes: Long): String = when {
    bytes >= 1_000_000_000 -> String.format(Locale.GERMAN, "%.1f GB", bytes / 1e9).replace(",0 ", " ")
    else -> String.format(Locale.GERMAN, "%d MB", bytes / 1_000_000)
}
