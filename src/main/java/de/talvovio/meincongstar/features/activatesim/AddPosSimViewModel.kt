/*
 * Holds the inputs for the AddPosSimCard screen, all read from the SavedStateHandle. It exposes a
 * state flow that each of the two click handlers sets to NavigateToWeb, one with the MNP
 * forwarding URL and the other with the plain forwarding URL.
 */
package de.talvovio.meincongstar.features.activatesim

import android.content.res.Resources
import androidx.lifecycle.SavedStateHandle
import de.talvovio.injection.ViewModelInject
import de.talvovio.meincongstar.features.changecontactdata.mars.PhoneNumber
import de.talvovio.penny.R
import kotlinx.coroutines.flow.MutableStateFlow
import obfuscated.BaseViewModel

class AddPosSimViewModel @ViewModelInject constructor(
    resources: Resources,
    savedStateHandle: SavedStateHandle
) : BaseViewModel() {

    sealed class UiState {
        object Initial : UiState()
        data class NavigateToWeb(val url: String) : UiState()
    }

    /**
     * Every extra is required, so a missing key makes its !! throw while the view model is being
     * constructed.
     */
    private val rawMsisdn: String =
        savedStateHandle["EXTRA_ADD_POS_MSISDN"]!!
    val puk: String =
        savedStateHandle["EXTRA_ADD_POS_PUK"]!!
    val productId: String =
        savedStateHandle["EXTRA_ADD_POS_PRODUCT_ID"]!!

    val forwardToWebUrl: String =
        savedStateHandle["EXTRA_ADD_POS_FORWARD_TO_WEB_URL"]!!
    val forwardToWebMnpUrl: String =
        savedStateHandle["EXTRA_ADD_POS_FORWARD_TO_WEB_WITH_MNP_URL"]!!

    /**
     * Splits the raw number after its fourth character, so 01511234567 becomes 0151 and 1234567. A
     * number shorter than five characters stays whole, with an empty second part.
     */
    val msisdn: PhoneNumber =
        rawMsisdn.let { msisdn ->
            if (msisdn.length >= 5) {
                PhoneNumber(
                    msisdn.substring(0, 4),
                    msisdn.substring(4)
                )
            } else {
                PhoneNumber(msisdn, "")
            }
        }

    /**
     * Starts as Initial, and the screen sets it back to Initial after handling each event.
     */
    val state = MutableStateFlow<UiState>(UiState.Initial)

    val mnpButtonLabel =
        resources.getString(R.string.add_pos_sim_card_mnp_button)
    val buttonLabel = resources.getString(R.string.add_pos_sim_card_button)

    /** Taking the old number along continues on the number-porting page in the web. */
    fun onSimCardWithMnpClicked() {
        state.value = UiState.NavigateToWeb(forwardToWebMnpUrl)
    }

    /** With a new number the activation continues in the web too. */
    fun onSimCardWithoutMnpClicked() {
        state.value = UiState.NavigateToWeb(forwardToWebUrl)
    }
}
