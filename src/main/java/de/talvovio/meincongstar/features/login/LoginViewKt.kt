/*
 * Builds the login screen in Compose. A view-model entry point collects LoginUiState and passes
 * it, a bottom sheet state and the view model's onEvent to a stateless overload. That overload
 * creates six focus requesters and a coroutine scope and renders everything inside a
 * ProgressLayout. The main content stacks a header with logo and options button, username and
 * password fields, login and forgot-password buttons and an optional bottom logo, while the bottom
 * sheet shows one of three pages picked by the state's page value. User input goes out only as
 * LoginAction values through onEvent, and focus moves in a fixed chain from username to password
 * to the login button and, when all buttons are shown, on to forgot-password and the options menu
 * button.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package de.talvovio.meincongstar.features.login

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import de.talvovio.meincongstar.core.network.mars.oauth.MsisdnOption
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.SecondaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.SelectionCard
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetState
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.rememberTalvovioBottomSheetState
import de.talvovio.meincongstar.core.ui.components.fairtheme.textinput.PasswordTextInput
import de.talvovio.meincongstar.core.ui.components.fairtheme.textinput.TextInput
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.meincongstar.core.util.findActivity
import de.talvovio.meincongstar.core.util.html.Html
import de.talvovio.meincongstar.features.otp.bottomsheet.validate.ValidateOtpView
import de.talvovio.penny.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import obfuscated.BottomSheetLoginUIState
import obfuscated.FairTheme
import obfuscated.LoginTheme
import obfuscated.LoginUiState
import obfuscated.SelectionCardTestTags
import obfuscated.TextInputKeyboardType
import obfuscated.isInAppPrepaidActivation
import obfuscated.isLandscape
import obfuscated.rememberCachingFocusRequesterFactory

/**
 * Stateful entry point that ties the view model to the stateless LoginView below, so previews or
 * tests can call that overload with a hand-built LoginUiState instead.
 */
@Composable
fun LoginView(
    viewModel: LoginViewModel
) {
    // collectAsState subscribes for the lifetime of this composition, and reading .value here
    // makes every new state emission recompose this function and everything it passes uiState to.
    val uiState = viewModel.uiState.collectAsState().value
    // The bottom sheet state is built from the sheetState value held inside
    // uiState.bottomSheetLoginUIState, and onEvent is the view model's own handler, so every
    // LoginAction raised below reaches the view model.
    LoginView(
        uiState = uiState,
        sheetState = rememberTalvovioBottomSheetState(uiState.bottomSheetLoginUIState.sheetState),
        onEvent = viewModel::onEvent
    )
}

/**
 * Stateless overload: all data comes in through uiState and all output leaves through onEvent, and
 * the sheet state is supplied by the caller.
 */
@Composable
fun LoginView(
    uiState: LoginUiState,
    sheetState: TalvovioBottomSheetState,
    onEvent: (LoginAction) -> Unit
) {
    // Wraps the whole screen so the FairTheme and LoginTheme values read by the composables below
    // are available.
    FairThemeContainer {
        // Destructuring takes six requesters in a fixed positional order through the returned
        // object's componentN functions, so reordering these names silently swaps which field or
        // button each requester is bound to.
        val (
            usernameFocusRequester,
            passwordFocusRequester,
            loginButtonFocusRequester,
            passwordForgottenButtonFocusRequester,
            optionsMenuButtonFocusRequester,
            bottomSheetFocusRequester
        ) = FocusRequester.rememberCachingFocusRequesterFactory()
        // One scope tied to this composition is shared with the bottom sheet content and the
        // option menu items, so coroutines launched from menu clicks are cancelled when this
        // screen leaves composition.
        val scope = rememberCoroutineScope()
        // ProgressLayout receives the current progressState and onEvent; the login content is its
        // trailing content lambda.
        ProgressLayout(
            progressState = uiState.progressState,
            onEvent = onEvent
        ) {
            // The main content and the bottom sheet above it
            LoginViewContentLambda(
                sheetState = sheetState,
                uiState = uiState,
                onEvent = onEvent,
                userNameInputFocusRequester = usernameFocusRequester,
                passwordInputFocusRequester = passwordFocusRequester,
                loginButtonFocusRequester = loginButtonFocusRequester,
                passwordForgottenButtonFocusRequester = passwordForgottenButtonFocusRequester,
                optionMenuButtonFocusRequester = optionsMenuButtonFocusRequester,
                bottomSheetFocusRequester = bottomSheetFocusRequester,
                scope = scope
            )()
        }
    }
}

/**
 * Chooses what the bottom sheet shows from bottomSheetLoginUIState.page; the when covers the three
 * pages handled here: TAN validation, phone number selection and the options menu.
 */
@Composable
internal fun BottomSheetContent(
    uiState: LoginUiState,
    onEvent: (action: LoginAction) -> Unit,
    sheetState: TalvovioBottomSheetState,
    scope: CoroutineScope
) {
    // imePadding pads the sheet content by the height of the on-screen keyboard so input fields
    // inside it stay visible while typing.
    Box(
        modifier = Modifier.imePadding()
    ) {
        // Content
        when (uiState.bottomSheetLoginUIState.page) {
            // TAN validation page: shows the OTP view with its own sub-state.
            BottomSheetPage.VALIDATE_TAN -> {
                // The OTP view gets only validateOtpUiState, not the full login state.
                val otpViewData = uiState.bottomSheetLoginUIState.validateOtpUiState
                // The OTP view's events go through BottomSheetContentValidateListener built around
                // onEvent instead of directly to onEvent.
                ValidateOtpView(
                    uiState = otpViewData,
                    onEvent = BottomSheetContentValidateListener(onEvent)
                )
            }
            // Number selection page: lists the phone numbers a TAN can be sent to.
            BottomSheetPage.SELECT_MSISDN_FOR_SENDING_TAN_TO -> {
                // Receives the screen-wide progressState in addition to the sheet sub-state, so it
                // can show progress over its own content.
                SelectMsisdnView(
                    progressState = uiState.progressState,
                    bottomSheetLoginUIState = uiState.bottomSheetLoginUIState,
                    onEvent = onEvent
                )
            }
            // Options menu page; it needs the sheet state and scope because each item also runs a
            // suspend action on the sheet when tapped.
            BottomSheetPage.NAVIGATION_MENU ->
                OptionMenuContent(
                    sheetState = sheetState,
                    scope = scope,
                    onEvent = onEvent
                )
        }
    }
}

/**
 * Lists the MSISDN options from the bottom sheet state as selectable cards under a title and an
 * optional HTML description; choosing a card reports that option through onEvent.
 */
@Composable
fun SelectMsisdnView(
    progressState: DialogState,
    bottomSheetLoginUIState: BottomSheetLoginUIState,
    onEvent: (LoginAction) -> Unit
) {
    // A nested ProgressLayout, so progress for this sheet page is drawn over the sheet content
    // itself.
    ProgressLayout(progressState, false, onEvent) {
        // wrapContentHeight lets the column take only the height its children need, which suits
        // content shown inside a bottom sheet.
        Column(
            modifier = Modifier
                .padding(FairTheme.spacing.s)
                .wrapContentHeight()
                .testTag("confirmation code screen"),
            verticalArrangement = Arrangement.SpaceAround
        ) {
            // Nullable: when optionsDescription is null the description block below is skipped
            // entirely and only the title, spacer and cards are shown.
            val description = bottomSheetLoginUIState.optionsDescription

            // Title
            Text(
                modifier = Modifier.testTag("msisdn selection otp title"),
                text = stringResource(R.string.fair_request_otp_title),
                style = FairTheme.typography.title.copy(color = FairTheme.colors.textPrimary)
            )

            // Description
            description?.let { htmlString ->
                Html(
                    modifier = Modifier
                        .padding(
                            top = FairTheme.spacing.xs,
                            bottom = FairTheme.spacing.xs
                        )
                        .testTag(
                            "msisdn selection otp description"
                        ),
                    text = htmlString,
                    style = FairTheme.typography.body.copy(color = FairTheme.colors.textSecondary)
                )
            }

            // Adds extra vertical space between the text block and the first card.
            Spacer(
                modifier = Modifier
                    .padding(top = FairTheme.spacing.xs)
            )

            // One card per option in list order; an empty list leaves only the title and
            // description. Test tags embed the index, so the first option gets "msisdn selection
            // otp item 0 title" and so on.
            bottomSheetLoginUIState.msisdnOptions
                .forEachIndexed { index: Int, option: MsisdnOption ->
                    SelectionCard(
                        title = option.displayText,
                        text = null,
                        testTags = SelectionCardTestTags(
                            "msisdn selection otp item $index title",
                            "msisdn selection otp item $index text",
                            "msisdn selection otp item $index icon"
                        ),
                        modifier = Modifier.padding(vertical = FairTheme.spacing.xxxs),
                        onClick = MsisdnOptionSelectAction(onEvent, option),
                    )
                }
        }
    }
}

/**
 * Three fixed menu rows in this order: activate prepaid card, privacy policy, cancel contracts.
 * Each row sends its own LoginAction.
 */
@Composable
private fun OptionMenuContent(
    sheetState: TalvovioBottomSheetState,
    scope: CoroutineScope,
    onEvent: (action: LoginAction) -> Unit,
) {
    // Each row below repeats the same modifier, tint and sheet wiring; only text, icon, test tag
    // and action differ.
    Column {
        // Activate-prepaid row; its icon depends on isInAppPrepaidActivation(), while its action
        // is always OnActivatePrepaidCardClick.
        OptionMenuItem(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = FairTheme.spacing.xs),
            text = stringResource(id = R.string.login_dropdown_activate_prepaid_card),
            icon = if (isInAppPrepaidActivation()) {
                // SIM icon, used when isInAppPrepaidActivation() returns true.
                R.drawable.ic_login_options_sim
            } else {
                // External-link icon otherwise, the same icon the cancel-contracts row uses.
                R.drawable.fair_external_link
            },
            testTag = "login activate prepaid card",
            color = LoginTheme.colors.menuItem,
            scope = scope,
            sheetState = sheetState,
            onClick = {
                onEvent(
                    LoginAction.OnActivatePrepaidCardClick
                )
            }
        )
        // Privacy row; sends OnPrivacyInfoClick.
        OptionMenuItem(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = FairTheme.spacing.xs),
            text = stringResource(id = R.string.bottom_sheet_privacy),
            icon = R.drawable.ic_data_privacy,
            testTag = "login show privacy policy",
            color = LoginTheme.colors.menuItem,
            scope = scope,
            sheetState = sheetState,
            onClick = { onEvent(LoginAction.OnPrivacyInfoClick) }
        )
        // Contract cancellation row; it always uses the external-link icon and sends
        // OnContractCancellationClick.
        OptionMenuItem(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = FairTheme.spacing.xs),
            text = stringResource(id = R.string.login_dropdown_cancel_contracts),
            icon = R.drawable.fair_external_link,
            testTag = "login terminate contract",
            color = LoginTheme.colors.menuItem,
            scope = scope,
            sheetState = sheetState,
            onClick = { onEvent(LoginAction.OnContractCancellationClick) }
        )
    }
}

/**
 * A clickable row with a tinted icon and a label; the same color tints the icon and colors the
 * text.
 */
@Composable
private fun OptionMenuItem(
    modifier: Modifier,
    text: String,
    @DrawableRes icon: Int,
    testTag: String,
    color: Color,
    scope: CoroutineScope,
    sheetState: TalvovioBottomSheetState,
    onClick: () -> Unit
) {
    // The click handler is on the whole row and carries the Button role for accessibility
    // services, so tapping either the icon or the text triggers it.
    Row(
        modifier = modifier.clickable(role = Role.Button) {
            // The sheet action is suspending, so it runs in the shared scope; launch returns right
            // away and the click handler is not blocked.
            scope.launch {
                // OptionMenuItemSuspendAction is built from sheetState and invoked inside the
                // coroutine.
                OptionMenuItemSuspendAction(sheetState)()
            }
            // onClick runs right after launch and does not wait for the sheet coroutine to finish,
            // so the LoginAction can be sent before that coroutine completes.
            onClick()
        },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon gets testTag plus " icon" as its tag, separate from the text's tag.
        Image(
            painter = painterResource(icon),
            contentDescription = "",
            modifier = Modifier
                .size(FairTheme.spacing.m)
                .testTag("$testTag icon"),
            colorFilter = ColorFilter.tint(color)
        )
        // The text carries the plain testTag, which UI tests use to find the row.
        Text(
            text = text,
            modifier = Modifier
                .padding(
                    horizontal = FairTheme.spacing.xs,
                    vertical = FairTheme.spacing.xs
                )
                .testTag(testTag),
            style = LoginTheme.typography.optionMenuItem,
            color = color
        )
    }
}

/**
 * Header block: a colored strip holding the options button, then a logo box whose bottom corners
 * are rounded, with spacing that depends on whether the device is a phone in landscape.
 */
@Composable
private fun TopContent(
    uiState: LoginUiState,
    optionMenuButtonFocusRequester: FocusRequester,
    onEvent: (LoginAction) -> Unit
) {
    // Both header boxes use headerBackground, so the menu strip and the rounded logo box appear as
    // one continuous colored block.
    Column(
        modifier = Modifier.fillMaxWidth().semantics(properties = TopContentSemantics),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Menu -----------------------------------------------------------------
        Box(
            modifier = Modifier
                .background(LoginTheme.colors.headerBackground)
                .fillMaxWidth()
        ) {
            // The options button is only composed when showAllButtons is true; otherwise the strip
            // stays empty.
            if (uiState.showAllButtons) {
                // The same requester is attached here as a modifier and also passed in, so the
                // button can request focus on itself when clicked.
                OptionMenuButton(
                    modifier = Modifier
                        .padding(
                            top = FairTheme.spacing.xl,
                            end = FairTheme.spacing.xl
                        )
                        .testTag("login menu")
                        .focusRequester(optionMenuButtonFocusRequester)
                        .semantics { testTagsAsResourceId = true },
                    uiState = uiState,
                    focusRequester = optionMenuButtonFocusRequester,
                    onEvent = onEvent
                )
            }
        }

        // Configuration
        val isLandscapePhone =
            !LocalContext.current.resources.getBoolean(R.bool.isTablet) && isLandscape()

        // Logo -----------------------------------------------------------------
        val loginResources = LoginTheme.resources
        // Spacing above the logo: xxxs on a landscape phone to save height, m otherwise.
        // isLandscapePhone is false on tablets, so tablets always get m.
        val logoTop = if (isLandscapePhone) FairTheme.spacing.xxxs else FairTheme.spacing.m
        // Spacing below the logo: m on a landscape phone, xxl otherwise.
        val logoBottom = if (isLandscapePhone) FairTheme.spacing.m else FairTheme.spacing.xxl
        // Only the two bottom corners get the xxxl radius; the top corners stay square so the box
        // joins the menu strip above it.
        val cornerRadius = RoundedCornerShape(
            0.dp,
            0.dp,
            FairTheme.spacing.xxxl,
            FairTheme.spacing.xxxl
        )
        // padding comes before background in the chain, so the bottom l gap is left uncolored and
        // the rounded background ends above it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = FairTheme.spacing.l)
                .background(
                    color = LoginTheme.colors.headerBackground,
                    shape = cornerRadius
                ),
            contentAlignment = Alignment.Center
        ) {
            // The logo is the pennyMobilLogo resource from LoginTheme.resources, with the top and
            // bottom spacing chosen above.
            LogoHeader(
                modifier = Modifier
                    .padding(
                        top = logoTop,
                        bottom = logoBottom
                    ),
                logo = loginResources.pennyMobilLogo,
                onEvent = onEvent
            )
        }
    }
}

/**
 * Draws the logo image with no content description and adds LogoHeaderSemantics to the caller's
 * modifier.
 */
@Composable
internal fun LogoHeader(
    modifier: Modifier,
    @DrawableRes logo: Int,
    onEvent: (LoginAction) -> Unit
) {
    // contentDescription is null, so any accessibility text for the logo can only come from
    // LogoHeaderSemantics.
    Image(
        painter = painterResource(logo),
        contentDescription = null,
        modifier = modifier.semantics(properties = LogoHeaderSemantics)
    )
}

/**
 * Round icon button at the end of the header row that sends OnMenuIconClick.
 */
@Composable
private fun OptionMenuButton(
    modifier: Modifier = Modifier,
    uiState: LoginUiState,
    focusRequester: FocusRequester,
    onEvent: (LoginAction) -> Unit
) {
    // May be null when no keyboard controller is available; the safe call below then skips hiding.
    val localSoftwareKeyboardController = LocalSoftwareKeyboardController.current
    // Used to drop focus from whatever field currently holds it before the menu opens.
    val focusManager = LocalFocusManager.current

    // The Row fills the width and puts its content at the end, which places the button on the
    // trailing side; the caller's modifier goes to the IconButton, not to this Row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End
    ) {
        // Order matters: clearing focus first takes it off the text fields, requestFocus then puts
        // it on this button, and the keyboard is hidden before the menu event is sent.
        IconButton(onClick = {
            focusManager.clearFocus()
            focusRequester.requestFocus()
            localSoftwareKeyboardController?.hide()
            onEvent(LoginAction.OnMenuIconClick)
        }, modifier = modifier) {
            // OptionMenuButtonSemantics is built from uiState, so its semantics are rebuilt from
            // the current state.
            Image(
                modifier = Modifier.semantics(properties = OptionMenuButtonSemantics(uiState)),
                painter = painterResource(R.drawable.ic_circle_ellipses),
                contentDescription = if (uiState.hasError) {
                    // While hasError is true the image has no content description.
                    null
                } else {
                    // Without an error the image uses the options-menu content description string.
                    stringResource(
                        R.string.login_content_description_optionsmenu
                    )
                },
                colorFilter = ColorFilter.tint(LoginTheme.colors.menuIcon)
            )
        }
    }
}

/**
 * Shows a caption and a bottom logo only when showAllButtons is true and the theme supplies a
 * bottomLogo; otherwise it composes nothing.
 */
@Composable
private fun BottomContent(
    showAllButtons: Boolean
) {
    // Theme resources are read once and the nullable bottomLogo is taken from them.
    val loginResources = LoginTheme.resources
    // Copied into a local val so the null check below smart-casts it to a non-null Int for
    // painterResource.
    val dekLogo: Int? = loginResources.bottomLogo
    // Both conditions must hold; a theme with no bottom logo hides the caption too.
    if (showAllButtons && dekLogo != null) {
        // Caption first, logo image below it.
        Column {
            // BottomContentSemanticsA is attached to the caption.
            Text(
                modifier = Modifier.semantics(properties = BottomContentSemanticsA),
                text = stringResource(R.string.login_a_product_of),
                style = FairTheme.typography.caption
            )
            // The fixed 6 dp and 36 dp paddings are separate from FairTheme spacing; FillHeight
            // scales the image to its available height and keeps its proportions.
            Image(
                modifier = Modifier
                    .semantics(properties = BottomContentSemanticsB)
                    .padding(
                        top = 6.dp,
                        bottom = 36.dp
                    ),
                painter = painterResource(dekLogo),
                contentDescription = null,
                contentScale = ContentScale.FillHeight
            )
        }
    }
}

/**
 * Sets the activity window's soft input mode from the bottom sheet's visibility on every
 * recomposition and registers a one-time effect built from the activity and the default mode.
 */
@Composable
internal fun FixSoftInputMode(
    sheetState: TalvovioBottomSheetState
) {
    // The window can only be reached through the activity found from the composition's context.
    val context = LocalContext.current
    // Null when no activity is found; then no mode is set and no effect is registered.
    val activity = context.findActivity()
    // The fallback mode comes from an integer resource, so it can differ by resource
    // configuration.
    val defaultSoftInputMode =
        context.resources.getInteger(R.integer.default_soft_input_mode)

    // Resize the window while the bottom sheet is visible (SOFT_INPUT_ADJUST_RESIZE)
    val softInputMode = if (sheetState.isVisible) {
        // Fixed mode used while the sheet is visible.
        16
    } else {
        // Any other time the resource default applies.
        defaultSoftInputMode
    }
    // Runs directly during composition, not inside an effect, so it repeats on every recomposition
    // and follows isVisible each time.
    activity?.window?.setSoftInputMode(softInputMode)

    // On Unmount, reset soft input mode
    if (activity != null) {
        // Keyed on Unit, so the effect is created once per entry into composition and not rebuilt
        // when the sheet changes; it holds the activity and default mode from that first time.
        DisposableEffect(Unit, effect = FixSoftInputModeEffect(activity, defaultSoftInputMode))
    }
}

/**
 * The scrollable screen body: header, credentials, buttons, then the optional bottom logo, with
 * each focus requester passed to the element that owns it.
 */
@Composable
internal fun LoginMainContent(
    uiState: LoginUiState,
    onEvent: (action: LoginAction) -> Unit,
    usernameFocusRequester: FocusRequester,
    passwordFocusRequester: FocusRequester,
    loginButtonFocusRequester: FocusRequester,
    passwordForgottenButtonFocusRequester: FocusRequester,
    optionsMenuButtonFocusRequester: FocusRequester
) {
    // The outer column fills the screen, paints the login background and scrolls vertically, so
    // the form stays reachable on short or landscape screens and when the keyboard is open.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(LoginTheme.colors.background)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Inner column groups the header, fields and buttons so they stay together at the top.
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Logo and dropdown menu
            TopContent(
                uiState = uiState,
                optionMenuButtonFocusRequester = optionsMenuButtonFocusRequester,
                onEvent = onEvent
            )

            // Username and password
            UsernamePasswordInputContent(
                userNameFocusRequester = usernameFocusRequester,
                passwordFocusRequester = passwordFocusRequester,
                buttonFocusRequester = loginButtonFocusRequester,
                uiState = uiState,
                onEvent = onEvent
            )

            // Login and forgot password button
            ButtonContent(
                modifier = Modifier
                    .padding(horizontal = FairTheme.spacing.xl),
                loginButtonFocusRequester = loginButtonFocusRequester,
                passwordForgottenButtonFocusRequester = passwordForgottenButtonFocusRequester,
                optionMenuButtonFocusRequester = optionsMenuButtonFocusRequester,
                uiState = uiState,
                onEvent = onEvent
            )
        }

        // Weighted spacer between the form group and the bottom content.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        )
        // Bottom sign
        BottomContent(uiState.showAllButtons)
    }
}

/**
 * Stacks the username and password fields and hands each the requesters it needs for its focus
 * link.
 */
@Composable
private fun UsernamePasswordInputContent(
    userNameFocusRequester: FocusRequester,
    passwordFocusRequester: FocusRequester,
    buttonFocusRequester: FocusRequester,
    uiState: LoginUiState,
    onEvent: (LoginAction) -> Unit
) {
    // Both fields take their error state from the same uiState.hasError, so they are always marked
    // or unmarked together.
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Username field; its next focus target is the password field.
        UsernameInput(
            uiState = uiState,
            passwordFocusRequester = passwordFocusRequester,
            userNameFocusRequester = userNameFocusRequester,
            hasError = uiState.hasError,
            onEvent = onEvent
        )
        // Password field; its next focus target is the login button.
        PasswordInput(
            uiState = uiState,
            passwordFocusRequester = passwordFocusRequester,
            buttonFocusRequester = buttonFocusRequester,
            hasError = uiState.hasError,
            onEvent = onEvent
        )
    }
}

/**
 * Username field that reports each change and each validation as OnUserNameInput, with the second
 * argument false for typing and true for validation.
 */
@Composable
private fun UsernameInput(
    uiState: LoginUiState,
    passwordFocusRequester: FocusRequester,
    userNameFocusRequester: FocusRequester,
    hasError: Boolean,
    onEvent: (LoginAction) -> Unit
) {
    // The text shown comes only from uiState.userName, so typed text appears only after the view
    // model updates the state through onEvent.
    TextInput(
        modifier = Modifier
            .padding(horizontal = FairTheme.spacing.xl)
            .focusRequester(userNameFocusRequester)
            .focusProperties {
                // Moving focus forward from the username field goes to the password field.
                next = passwordFocusRequester
            }
            .semantics(properties = UsernameInputSemantics)
            .semantics { testTagsAsResourceId = true },
        state = AnnotatedString(
            text = uiState.userName
        ),
        testTag = "login username",
        label = stringResource(R.string.login_username),
        errorSemanticsText = stringResource(R.string.login_username_content_description),
        error = if (hasError) "" else null,
        singleLine = true,
        keyboardType = TextInputKeyboardType(),
        disallowedCharactersRegex = Regex("\\s"),
        maxLength = 255,
        autofillType = listOf(AutofillType.Username),
        onValueChange = { userName -> onEvent(LoginAction.OnUserNameInput(userName, false)) },
        onValidate = { onEvent(LoginAction.OnUserNameInput(it, true)) }
    )
}

/**
 * Password field with show/hide and an optional biometric button; changes and validation are
 * reported as OnPasswordInput with the same false/true flag as the username field.
 */
@Composable
private fun PasswordInput(
    uiState: LoginUiState,
    passwordFocusRequester: FocusRequester,
    buttonFocusRequester: FocusRequester,
    hasError: Boolean,
    onEvent: (LoginAction) -> Unit
) {
    // Both the IME next and done actions send OnPasswordInputDoneClick, so either keyboard key
    // triggers the same event.
    PasswordTextInput(
        modifier = Modifier
            .padding(horizontal = FairTheme.spacing.xl)
            .padding(top = FairTheme.spacing.xxs)
            .focusRequester(passwordFocusRequester)
            .focusProperties {
                // Moving focus forward from the password field goes to the login button.
                next = buttonFocusRequester
            }
            .semantics(properties = PasswordInputSemantics)
            .semantics { testTagsAsResourceId = true },
        focusRequester = passwordFocusRequester,
        state = AnnotatedString(
            text = uiState.password
        ),
        testTag = "login password",
        label = stringResource(R.string.login_password),
        errorSemanticsText = stringResource(R.string.login_password_content_description),
        error = if (hasError) "" else null,
        singleLine = true,
        showPassword = uiState.showPassword,
        onNext = { onEvent(LoginAction.OnPasswordInputDoneClick) },
        onDone = { onEvent(LoginAction.OnPasswordInputDoneClick) },
        onShowPasswordClick = {
            onEvent(
                LoginAction.OnToggleShowPasswordClick(
                    it
                )
            )
        },
        onBiometricIconClicked = if (uiState.showFingerprintIcon) {
            { onEvent(LoginAction.OnBiometricIconClick) }
        } else {
            // Without showFingerprintIcon no biometric handler is passed; with it, the click sends
            // OnBiometricIconClick.
            null
        },
        onValueChange = { password -> onEvent(LoginAction.OnPasswordInput(password, false)) },
        onValidate = { onEvent(LoginAction.OnPasswordInput(it, true)) }
    )
}

/**
 * The login button and, when showAllButtons is true, the forgot-password button; the caller's
 * modifier, which holds the horizontal padding, is used for both.
 */
@Composable
private fun ButtonContent(
    modifier: Modifier,
    loginButtonFocusRequester: FocusRequester,
    passwordForgottenButtonFocusRequester: FocusRequester,
    optionMenuButtonFocusRequester: FocusRequester,
    uiState: LoginUiState,
    onEvent: (LoginAction) -> Unit
) {
    // Nullable; the safe call on click skips hiding when it is absent.
    val keyboardController = LocalSoftwareKeyboardController.current

    // Enabled state comes only from uiState.isLoginButtonEnabled.
    PrimaryButton(
        textId = R.string.login_button,
        testTag = "login button",
        modifier = modifier
            .fillMaxWidth()
            .padding(top = FairTheme.spacing.m)
            .focusRequester(loginButtonFocusRequester)
            .focusProperties {
                // The next-focus link is set only when the forgot-password button exists;
                // otherwise it is left unset and the default focus order applies.
                if (uiState.showAllButtons) {
                    // This keeps the chain in step with the button below, which is composed under
                    // the same condition.
                    next = passwordForgottenButtonFocusRequester
                }
            }
            .semantics(properties = ButtonContentSemanticsA)
            .semantics { testTagsAsResourceId = true },
        isEnabled = uiState.isLoginButtonEnabled,
        onClick = {
            keyboardController?.hide()
            onEvent(LoginAction.OnLoginClick)
        }
    )

    // Same condition as the options menu button in the header, so the chain's last link below only
    // points at a button that is composed.
    if (uiState.showAllButtons) {
        // Secondary button with a smaller top gap that sends OnForgotPasswordClick.
        SecondaryButton(
            modifier = modifier
                .padding(top = FairTheme.spacing.xxs)
                .focusRequester(passwordForgottenButtonFocusRequester)
                .focusProperties {
                    // The chain continues from forgot-password to the options menu button in the
                    // header.
                    next = optionMenuButtonFocusRequester
                }
                .semantics(properties = ButtonContentSemanticsB)
                .semantics { testTagsAsResourceId = true },
            testTag = "login password forgotten",
            text = stringResource(R.string.login_password_forgotten_button_title),
            onClick = { onEvent(LoginAction.OnForgotPasswordClick) }
        )
    }
}
