/*
 * A profile screen with a top bar: it draws ProfileView as its content and a contract selection
 * header above it. In onCreate it turns view model outputs into side effects. Contact actions from
 * ProfileViewModel either open a link or show an error toast. OTP results navigate to the contact
 * data change path and carry the confirmation code. After it handles a value, the screen resets
 * that stream so the same item is not acted on twice.
 */
package de.talvovio.meincongstar.features.profile

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.contractselection.ContractSelectionHeader
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.meincongstar.shared.util.TalvovioToast
import javax.inject.Inject
import obfuscated.FairTheme
import obfuscated.OtpResultViewModel
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState

class ProfileScreen(arguments: Bundle) : BaseScreen(arguments, hasTopBar = true) {

    @Inject
    lateinit var talvovioToast: TalvovioToast

    private val profileViewModel by viewModels<ProfileViewModel>()

    private val otpViewModel by viewModels<OtpResultViewModel>("profile")

    /**
     * The secure window flag is switched on when the screen is hidden and switched off when it
     * resumes. Resuming also records a view tracking event.
     */
    override fun onHide() {
        setSecureWindow(true)
    }

    override fun onResume() {
        setSecureWindow(false)
        tracking.trackViewEventWithParams(listOf("profil"))
    }

    @Composable
    override fun Content() {
        ProfileView()
    }

    override fun onCreate(
        activity: ComponentActivity,
        windowStates: ScreenLifecycleOwner,
        screenStates: ScreenState
    ) {
        super.onCreate(activity, windowStates, screenStates)

        profileViewModel.contactAction.observeWithLifecycle(windowStates) { action ->
            when (action) {
                is ProfileViewModel.ContactAction.ContactTalvovio -> {
                    profileViewModel.openLink(action.link, this.activity)
                }

                is ProfileViewModel.ContactAction.ShowErrorToast -> {
                    // The message text is looked up from a string resource id against the current
                    // activity.
                    talvovioToast.show(this.activity, this.activity.getString(action.textResId), 1)
                }

                ProfileViewModel.ContactAction.None -> {
                }
            }

            // The value is reset after every action, None included, so a value that stays current
            // is not handled again.
            profileViewModel.contactAction.value = ProfileViewModel.ContactAction.None
        }

        // This observer is tied to the screen state's lifecycle owner, while contact actions are
        // tied to windowStates.
        otpViewModel.result.observeWithLifecycle(screenStates.lifecycleOwner) { otpCompletedResult ->
            if(otpCompletedResult != null) {
                navController.navigateToPath(
                    "/profile/change_contact_data",
                    Bundle().apply {
                        putString("argument change contact data confirmation code", otpCompletedResult.code)
                    }
                )
                // Setting the result back to null means navigation runs once for each completed
                // OTP, and the null check above skips that cleared value.
                otpViewModel.result.value = null
            }
        }
    }

    @Composable
    override fun TopBarView() {
        // The Box paints the theme background and adds the header spacing on top, and the header
        // inside gets the horizontal screen padding on both sides.
        Box(
            modifier = Modifier
                .background(
                    color = FairTheme.colors.background,
                    shape = RectangleShape
                )
                .padding(top = FairTheme.spacing.headerSpacing)
        ) {

            ContractSelectionHeader(
                modifier = Modifier
                    .padding(
                        start = FairTheme.spacing.horizontalScreenPadding,
                        end = FairTheme.spacing.horizontalScreenPadding
                    ),
            )
        }
    }
}
