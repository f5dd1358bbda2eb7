package obfuscated

import de.talvovio.meincongstar.features.changecontactdata.mars.PhoneNumber
import java.time.LocalDate

/**
 * The offer of a new contract for a contract that ends, with the hotline to call.
 */
data class WinBackOffer(
    val formattedMsisdn: String?,
    val offerNewContract: Boolean,
    val offerNewContractHotline: String?,
    val endDate: LocalDate?,
    val msisdn: PhoneNumber?,
)
