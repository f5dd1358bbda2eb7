package de.talvovio.meincongstar.core.network.mars.contracts

import androidx.annotation.Keep
import de.talvovio.meincongstar.core.network.mars.link.LinkDto

/**
 * Links to available contract functions (termination, prolongation, etc.)
 */
@Keep
data class ContractLinksDto(
    val contractTermination: LinkDto? = null,
    val contractProlongation: LinkDto? = null,
    val devicePurchase: LinkDto? = null,
    val thirdPartyLock: LinkDto? = null,
    val mgm: LinkDto? = null,
    val orderStatus: LinkDto? = null,
    val partnerCard: LinkDto? = null,
    val kekSettings: LinkDto? = null,
    val pwResetWebviewContent: LinkDto? = null,
    val fixedFaq: LinkDto? = null,
    val offers: LinkDto? = null,
    val retryMnpIn: LinkDto? = null,
    val offersWebviewContent: LinkDto? = null,
    /** The link (with its text) the dashboard's link list card shows. */
    val link: LinkDto? = null,
)
