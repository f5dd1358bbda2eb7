/*
 * Decides where the SIM activation tutorial goes next, based on whether the user is authenticated,
 * and publishes that as a one-shot NextStepEvent for the screen to observe. The two buttons swap
 * both their labels and their actions with the login state. Logged in, primary leads to confirm
 * and secondary to create customer; logged out, primary leads to create customer and secondary to
 * the login prompt. Each route first sends a tracking event that also records the login state.
 */
package de.talvovio.meincongstar.features.activatesim

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.features.oauth.AuthModel
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.ViewAndEventTracking
import de.talvovio.penny.R

class AddSimCardTutorialViewModel
@ViewModelInject
constructor(
    val authModel: AuthModel,
    private val viewAndEventTracking: ViewAndEventTracking
) : ViewModel() {

    // postValue hands each event to the main thread, so the screen reacts only after the click
    // handler has returned.
    val nextStepEvents = SingleLiveEvent<NextStepEvent>()

    fun onPrimaryClicked() {
        if (authModel.isAuthenticated()) {
            trackAndNavigateByLogin()
        } else {
            trackAndNavigateToCreateCustomer()
        }
    }

    @StringRes
    fun getPrimaryButtonText() =
        if (authModel.isAuthenticated()) R.string.add_sim_card_tutorial_logged_in_existing_customer_btn
        else R.string.add_sim_card_tutorial_create_customer_btn

    fun onSecondaryClicked() {
        if (authModel.isAuthenticated()) {
            trackAndNavigateToCreateCustomer()
        } else {
            trackAndNavigateByLogin()
        }
    }

    @StringRes
    fun getSecondaryButtonText() =
        if (authModel.isAuthenticated()) R.string.add_sim_card_tutorial_logged_in_create_customer_btn
        else R.string.add_sim_card_tutorial_existing_customer_btn

    /**
     * Only tracks the choice: the screen then logs out and opens the login.
     */
    fun onLoginClicked() {
        viewAndEventTracking.trackEvent(LegacyTrackedEvents.LOGIN_SIM_CARD_ACTIVATION)
    }

    fun onCancelLogin() {
        viewAndEventTracking.trackEvent(LegacyTrackedEvents.CANCEL_LOGIN_SIM_CARD_ACTIVATION)
    }

    // Existing-customer route: authenticated users go straight to confirm, others get
    // NAVIGATE_TO_LOGIN, which the screen shows as a login dialog. isAuthenticated is read
    // separately for the tracked event and for the branch.
    private fun trackAndNavigateByLogin() {
        viewAndEventTracking.trackEvent(
            if (authModel.isAuthenticated()) LegacyTrackedEvents.SIM_CARD_ACTIVATION_EXISTING_ACCOUNT_LOGGED_IN
            else LegacyTrackedEvents.SIM_CARD_ACTIVATION_EXISTING_ACCOUNT_LOGGED_OUT
        )

        if (authModel.isAuthenticated()) {
            nextStepEvents.postValue(NextStepEvent.NAVIGATE_TO_CONFIRM)
        } else {
            nextStepEvents.postValue(NextStepEvent.NAVIGATE_TO_LOGIN)
        }
    }

    // Creating a customer is offered in both login states, so only the tracked event differs here.
    private fun trackAndNavigateToCreateCustomer() {
        viewAndEventTracking.trackEvent(
            if (authModel.isAuthenticated()) LegacyTrackedEvents.SIM_CARD_ACTIVATION_NEW_ACCOUNT_LOGGED_IN
            else LegacyTrackedEvents.SIM_CARD_ACTIVATION_NEW_ACCOUNT_LOGGED_OUT
        )

        nextStepEvents.postValue(NextStepEvent.NAVIGATE_TO_CREATE_CUSTOMER)
    }

    enum class NextStepEvent {
        NAVIGATE_TO_CREATE_CUSTOMER,
        NAVIGATE_TO_CONFIRM,
        NAVIGATE_TO_LOGIN
    }
}
