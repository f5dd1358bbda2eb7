/*
 * Holds the state of the identification start screen, read once from the OrderAndLegitimationInfo
 * stored in the saved state. The layout and activity read the order number, identification code
 * and pending legitimation from it. Each user intent records a tracking event and posts a
 * NextAction to nextActionLiveData, which StartLegitimationActivity observes and executes, so this
 * class never navigates itself.
 */
package de.talvovio.meincongstar.features.activatesim.startlegitimation

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.core.content.ContextCompat
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.features.contracts.mars.LegitimationStatus
import de.talvovio.meincongstar.features.oauth.AuthModel
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.ViewAndEventTracking
import de.talvovio.penny.R

class StartLegitimationViewModel @ViewModelInject constructor(
    private val viewAndEventTracking: ViewAndEventTracking,
    private val authModel: AuthModel,
    /**
     * Should contain one [OrderAndLegitimationInfo]
     */
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Construction throws if the saved state holds no entry under this key, so whoever starts the
     * screen must put the info in under exactly this key.
     */
    private val orderInfo =
        savedStateHandle.get<OrderAndLegitimationInfo>("start legitimation extra data")!!

    val orderNumber = orderInfo.orderNumber

    /**
     * Worked out once at construction, since orderInfo does not change afterwards.
     */
    private val hasIdentificationFlag = orderInfo.hasIdentificationInfo()

    val identificationCode = orderInfo.identificationCode

    /**
     * The [LegitimationStatus.PendingLegitimation] is used to let the post ident app continue the
     * legitimation process.
     */
    val pendingLegitimation = LegitimationStatus.PendingLegitimation(
        orderInfo.identificationUrl,
        orderInfo.identificationCode
    )

    /**
     * The single channel of one-off actions to the activity; each NextAction value below maps to
     * one branch of onNextAction.
     */
    val nextActionLiveData = SingleLiveEvent<NextAction>()

    enum class NextAction {
        SHOW_LEGITIMATION_CODE_COPIED,
        OPEN_POSTIDENT_APP,
        GO_TO_LOGIN_VIEW,
        GO_TO_MAIN_VIEW
    }

    fun hasIdentificationInfo(): Boolean =
        hasIdentificationFlag

    fun copyIdentificationCode(context: Context) {
        // When no clipboard service is found, the block is skipped entirely: nothing is copied, no
        // toast appears and no event is tracked.
        ContextCompat.getSystemService(context, ClipboardManager::class.java)?.apply {
            setPrimaryClip(
                ClipData.newPlainText(
                    context.getString(R.string.start_legitimation_workflow_number_title),
                    identificationCode
                )
            )
            // postValue delivers the action on the main thread later, so the toast appears after
            // this method returns.
            nextActionLiveData.postValue(NextAction.SHOW_LEGITIMATION_CODE_COPIED)
            viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_COPY_POSTIDENT_CODE)
        }
    }

    fun openPostIdentApp() {
        nextActionLiveData.postValue(NextAction.OPEN_POSTIDENT_APP)
    }

    /**
     * Asks AuthModel on each call instead of caching, so it follows login changes.
     */
    fun isAuthenticated(): Boolean = authModel.isAuthenticated()

    fun continueToLogin() {
        viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_CONTINUE_TO_LOGIN_VIEW)
        nextActionLiveData.postValue(NextAction.GO_TO_LOGIN_VIEW)
    }

    /**
     * Reached from both the toolbar home button and the back button.
     */
    fun closePostIdentView() {
        viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_CLOSE_POST_IDENT_VIEW)
        nextActionLiveData.postValue(NextAction.GO_TO_MAIN_VIEW)
    }
}
