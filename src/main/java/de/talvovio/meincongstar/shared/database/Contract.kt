package de.talvovio.meincongstar.shared.database

import com.google.gson.annotations.SerializedName
import de.talvovio.meincongstar.features.contracts.mars.ContractType
import de.talvovio.meincongstar.features.main.mars.MSISDN
import de.talvovio.meincongstar.features.main.mars.Status
import org.threeten.bp.LocalDate

/**
 * Represents a contract.
 */
data class Contract @JvmOverloads constructor(

        @SerializedName("contractNo")
        var contractNumber: String,

        @SerializedName("productId")
        var id: String,

        var type: ContractType? = null,

        @SerializedName("state")
        var productState: Status? = null,

        var phoneNumber: String? = null,

        var msisdn: MSISDN? = null,

        var startDateService: LocalDate? = null,
        var endDateRequested: LocalDate? = null,
        var earliestEndDate: LocalDate? = null,
        var terminationPeriodString: String? = null,
        var lastTerminationPeriodDate: LocalDate? = null,

        var service: Service? = null,

        var bookedOptions: List<BookedOption>? = null,

        var availableOptions: List<AvailableOption>? = null,

        val limitedContingents: LimitedContingents? = null,

        var bankAccount: BankAccount? = null,

        var links: Links? = null,

        val connectionDataConfig: ConnectionDataConfig? = null

)
{
    /**
     * A copy of this contract with all values taken over.
     */
    val copy: Contract
        get() = copy()
}
