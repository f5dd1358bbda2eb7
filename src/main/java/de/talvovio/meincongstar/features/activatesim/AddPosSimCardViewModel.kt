/*
 * Holds the launch arguments for the point-of-sale SIM screen, read from SavedStateHandle, and
 * turns the user's two choices into navigation events. Each button handler first records a
 * tracking event, then posts a NextStepEvent that the activity observes and acts on.
 */
package de.talvovio.meincongstar.features.activatesim

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.features.main.mars.MSISDN
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.ViewAndEventTracking

/**
 * ViewModel for adding a POS SIM card.
 */
class AddPosSimCardViewModel @ViewModelInject constructor(
    private val viewAndEventTracking: ViewAndEventTracking,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    enum class NextStepEvent {
        NAVIGATE_TO_WEB_MNP_IN_PAGE,
        NAVIGATE_TO_TUTORIAL
    }

    /**
     * Every extra is required: a missing key makes !! throw, so the view model cannot be created.
     */
    private val rawMsisdn: String = savedStateHandle["EXTRA_ADD_POS_MSISDN"]!!

    val puk: String = savedStateHandle["EXTRA_ADD_POS_PUK"]!!
    val productId: String = savedStateHandle["EXTRA_ADD_POS_PRODUCT_ID"]!!
    val forwardToWebUrl: String = savedStateHandle["EXTRA_ADD_POS_FORWARD_TO_WEB_WITH_MNP_URL"]!!
    val productInfo: POSCardProductInfo = savedStateHandle["EXTRA_PRODUCT_INFO"]!!

    /**
     * A raw value of at least five characters is split after four: "01701234567" becomes ("0170",
     * "1234567"), while "0170" stays whole with an empty second part.
     */
    val msisdn: MSISDN = if (rawMsisdn.length >= 5) {
        MSISDN(
            rawMsisdn.substring(
                startIndex = 0,
                endIndex = 4
            ),
            rawMsisdn.substring(
                startIndex = 4
            )
        )
    } else MSISDN(rawMsisdn, "")

    val nextStepEvents = SingleLiveEvent<NextStepEvent>()

    fun onSimCardWithoutMnpClicked() {
        viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_SIM_CARD_WITHOUT_MNP)

        // postValue delivers the event on the main thread later, not synchronously within this
        // call.
        nextStepEvents.postValue(NextStepEvent.NAVIGATE_TO_TUTORIAL)
    }

    fun onSimCardWithMnpClicked() {
        viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_SIM_CARD_WITH_MNP)

        nextStepEvents.postValue(NextStepEvent.NAVIGATE_TO_WEB_MNP_IN_PAGE)
    }
}
