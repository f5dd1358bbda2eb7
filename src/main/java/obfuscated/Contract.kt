package obfuscated

import de.talvovio.meincongstar.core.domain.SimType
import de.talvovio.meincongstar.features.main.mars.Status
import de.talvovio.meincongstar.features.changecontactdata.mars.PhoneNumber
import java.time.LocalDate

/**
 * The selected contract as the app keeps it, mapped from the contract details of the backend.
 */
data class Contract(
    val contractNumber: String,
    val contractId: String,
    val contractStatus: Status,
    val msisdn: PhoneNumber?,
    val startDate: LocalDate?,
    val endDate: LocalDate?,
    val earliestEndDate: LocalDate?,
    val lastTerminationText: String?,
    val lastTerminationDate: LocalDate?,
    val product: Product,
    val contingents: List<Contingent>,
    val links: ContractLinks?,
    val connectionDataConfig: ConnectionDataConfig?,
    val addSimCardAllowed: Boolean?,
    val gbPlusHint: String?,
    val recurringPrice: RecurringPriceWithCharges?,
    val features: Features,
    val simType: SimType,
    val partnerCard: Boolean,
    val contingentInfos: List<String>,
    val gbPlusGrowth: GbPlusGrowth?,
)
