package de.talvovio.meincongstar.features.dashboard

import android.os.Bundle
import de.talvovio.meincongstar.core.ui.BaseScreen
import obfuscated.WinBackOffer

/**
 * The win-back offer of the selected contract, shown by opening the win-back screen with the
 * details that screen reads.
 */
class WinbackInformation(private val offer: WinBackOffer) {

    fun show(screen: BaseScreen) {
        screen.navController.navigateToPath(
            "winback",
            Bundle().apply {
                putString("extra msisdn", offer.formattedMsisdn)
                putSerializable("extra end date requested", offer.endDate)
                putString("extra hotline number", offer.offerNewContractHotline)
            }
        )
    }
}
