/*
 * Describes one contract as nested data classes: ContractDto holds identifiers, product, quotas,
 * dates and status, and nests the smaller types below for each part. Most fields are nullable or
 * have defaults, so a contract needs only id, contractNumber and product to be built. Several
 * fields are var and can be changed after construction, unlike the val fields. Every class carries
 * @Keep, which stops code shrinking from removing or renaming it.
 */
package de.talvovio.meincongstar.core.network.mars.contracts

import androidx.annotation.Keep
import de.talvovio.meincongstar.core.network.mars.PhoneDto
import java.time.LocalDate

/**
 * Contains details of a contract given by [id].
 */
@Keep
data class ContractDto(
    val id: String,
    val msisdn: PhoneDto? = null,
    val contractNumber: String,
    val addSimCardAllowed: Boolean? = false,
    val product: ProductDto,
    val contingents: List<ContingentDto>? = null,
    val links: ContractLinksDto? = null,
    val connectionDataConfig: ConnectionDataConfigDto? = null,
    val features: FeaturesDto?  = null,
    val gbPlusHint: String? = null,
    var recurringPrice: PriceDtoWithCharges? = null,
    var state: ProductStateDto? = null,
    var startDate: LocalDate? = null,
    var endDate: LocalDate? = null,
    /**
     * The earliest date on which this contract can be ended.
     */
    var earliestEndDate: LocalDate? = null,
    var simType: String? = null,
    var lastTermination: LastTerminationDto? = null,
    var partnerCard: Boolean = false,
    var gbPlusGrowth: GBPlusGrowthDto? = null,
    val contingentInfos: List<String> = emptyList()
) {

    /**
     * Only id and title are required; the two flags default to false and the other fields to null.
     */
    @Keep
    data class ProductDto(
        val id: String,
        val title: String,
        val informationSheetUrl: String? = null,
        val flex: Boolean = false,
        val homespot: Boolean = false,
        val cluster: String? = null,
        val type: String? = null
    )

    /**
     * All three fields are required and have no defaults.
     */
    @Keep
    data class ContingentDto(
        val type: String,
        val description: String,
        val amount: Int
    )
    /**
     * With no arguments this gives an inactive config with an empty format.
     */
    @Keep
    data class ConnectionDataConfigDto(
        val active: Boolean = false,
        /**
         * Format of the connection data.
         */
        val format: String = ""
    )

    /**
     * Neither flag has a default, so both must be passed, though either may be null.
     */
    @Keep
    data class FeaturesDto(
        val mgm: Boolean?,
        val providePwResetWebViewContent: Boolean?
    )

    /**
     * Contains information about current and growing contract, if it has one.
     */
    @Keep
    data class GBPlusGrowthDto(
        val startDate: LocalDate? = null,
        val nextUpgradeDate: LocalDate? = null,
        val yearlyContingentUpgrade: Long,
        val totalContingent: Long
    )

    /**
     * The termination text is required, while the date may be null.
     */
    @Keep
    data class LastTerminationDto(
        val text: String,
        val date: LocalDate? = null
    )
    /**
     * The state is held only as an integer code.
     */
    @Keep
    data class ProductStateDto(
        val code: Int
    )


}
