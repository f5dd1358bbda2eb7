package de.talvovio.meincongstar.core.ui.components.fairtheme.notification

import androidx.annotation.StringRes
import de.talvovio.libs.navigation.NavController
import de.talvovio.penny.R
import java.time.Clock
import java.time.ZonedDateTime
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import obfuscated.Repository
import obfuscated.ScreenState
import obfuscated.DestinationChangedListener
import obfuscated.FairTheme

/**
 * This Controller is used to control the notification bar at a global scope. That is, the state is
 * shared across all screens. If you want to present the user with a notification, pass it to the
 * [show] method.
 */
@Repository
@Singleton
class NotificationBarController @Inject constructor(
    private val clock: Clock,
    navController: NavController,
) : DestinationChangedListener {

    private val mutableState: MutableStateFlow<NotificationBarState?> = MutableStateFlow(null)

    /**
     * The state of the notification bar. If this is null, no notification is set.
     */
    val state: StateFlow<NotificationBarState?> = mutableState

    /**
     * Volatile so that writes from show and clear are visible to onDestinationChanged when it runs on
     * another thread.
     */
    @Volatile
    private var pendingDismiss: Boolean = false
    @Volatile
    private var shownAt: ZonedDateTime? = null

    init {
        // The singleton stays registered for its whole lifetime, and nothing here removes it.
        navController.destinationListeners.add(this)
    }

    fun showSuccessResId(@StringRes message: Int, boundToScreen: String?) {
        val color = FairTheme.colors.success
        show(
            NotificationBarState(
                messageResId = message,
                contentDescriptionPrefixResId = R.string.success_notification_talkback_explanation,
                iconId = R.drawable.ic_fair_success_on_dark,
                iconColor = color,
                boundToScreen = boundToScreen,
            )
        )
    }

    /**
     * A null message leaves both message and messageResId null in the resulting state.
     */
    fun showSuccessMessage(message: String?, boundToScreen: String?) {
        val color = FairTheme.colors.success
        show(
            NotificationBarState(
                message = message,
                contentDescriptionPrefixResId = R.string.success_notification_talkback_explanation,
                iconId = R.drawable.ic_fair_success_on_dark,
                iconColor = color,
                boundToScreen = boundToScreen,
            )
        )
    }

    fun showErrorResId(@StringRes message: Int, boundToScreen: String?) {
        val color = FairTheme.colors.error
        show(
            NotificationBarState(
                messageResId = message,
                contentDescriptionPrefixResId = R.string.error_notification_talkback_explanation,
                iconId = R.drawable.ic_fair_warning_on_dark,
                iconColor = color,
                boundToScreen = boundToScreen,
            )
        )
    }

    fun showErrorMessage(message: String, boundToScreen: String?) {
        val color = FairTheme.colors.error
        show(
            NotificationBarState(
                message = message,
                contentDescriptionPrefixResId = R.string.error_notification_talkback_explanation,
                iconId = R.drawable.ic_fair_warning_on_dark,
                iconColor = color,
                boundToScreen = boundToScreen,
            )
        )
    }

    /**
     * Clears the current notification bar, hiding the currently shown notification if any.
     */
    fun clear() {
        // Resetting the flag and the timestamp means a cleared notification cannot affect the next
        // stack change.
        pendingDismiss = false
        shownAt = null
        mutableState.value = null
    }


    /**
     * Trigger the Notification to be shown to the user. If the notification is bound to a screen
     * ([NotificationBarState.boundToScreen]) and another screen becomes the top screen, it is
     * marked for dismissal and cleared on a later stack change once more than five seconds have
     * passed since it was shown.
     */
    fun show(notification: NotificationBarState) {
        // A new notification never inherits a pending dismissal from the one it replaces.
        pendingDismiss = false
        mutableState.value = notification
        // The injected clock marks the start of the five-second grace period checked in
        // onDestinationChanged.
        this.shownAt = ZonedDateTime.now(clock)
    }

    override fun onDestinationChanged(
        oldStack: List<ScreenState>,
        newStack: List<ScreenState>,
        stackMap: Map<String, List<ScreenState>>,
    ) {
        // the topmost screen of the new stack that is not an overlay
        val previousScreen = newStack.lastOrNull { !it.destination.options.bottomSheet }?.route ?: return
        // This is reached only when the new stack has a non-overlay screen. An empty or
        // overlay-only stack returns above without changes.
        mutableState.value?.let { state ->
            // a notification bound to another screen is marked pending for dismissal
            if (state.boundToScreen != null &&
                state.boundToScreen != previousScreen
            ) {
                // Returning to the bound screen does not reset this flag. Only show and clear
                // reset it.
                pendingDismiss = true
            }

            // cleared once more than 5 seconds have passed since it was shown
            val shownAt = shownAt
            // The check is strictly after. If a notification was shown at t, a change at t+5s
            // keeps it and one at t+6s clears it. Without another stack change it stays visible.
            if (pendingDismiss && shownAt != null && ZonedDateTime.now(clock).isAfter(shownAt.plusSeconds(5))) {
                clear()
            }
        }
    }

    companion object
}
