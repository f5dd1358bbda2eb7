package de.talvovio.meincongstar.features.helpandservice.service

import de.talvovio.meincongstar.core.models.helpandservice.ServiceHotlineInfoRepository
import de.talvovio.meincongstar.core.util.mapState

import obfuscated.HotlineCardUiState
import obfuscated.rW0
import obfuscated.yW0

class HotlineCardViewModel @yW0 constructor(
    serviceHotlineInfoRepository: ServiceHotlineInfoRepository
) : rW0() {

    /**
     * Each repository emission becomes a new state holding only the opening hours and hotline
     * number.
     */
    val uiState = serviceHotlineInfoRepository.serviceHotlineInfo().mapState { info ->
        HotlineCardUiState(info.openingHours, info.hotlineNumber)
    }
}
