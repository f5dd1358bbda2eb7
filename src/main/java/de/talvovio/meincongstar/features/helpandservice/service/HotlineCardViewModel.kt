/*
 * Supplies the hotline card's state by mapping the repository's hotline info into
 * HotlineCardUiState.
 */
package de.talvovio.meincongstar.features.helpandservice.service

import de.talvovio.meincongstar.core.models.helpandservice.ServiceHotlineInfoRepository
import de.talvovio.meincongstar.core.util.mapState

import obfuscated.HotlineCardUiState
import javax.inject.Inject
import obfuscated.BaseViewModel

class HotlineCardViewModel @Inject constructor(
    serviceHotlineInfoRepository: ServiceHotlineInfoRepository
) : BaseViewModel() {

    /**
     * Each info value keeps only its opening hours and hotline number.
     */
    val uiState = serviceHotlineInfoRepository.serviceHotlineInfo().mapState { info ->
        HotlineCardUiState(info.openingHours, info.hotlineNumber)
    }
}
