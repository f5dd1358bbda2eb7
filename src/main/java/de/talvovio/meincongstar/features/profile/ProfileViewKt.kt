/*
 * Renders the profile screen in Jetpack Compose. The stateless ProfileView stacks a hint box, a
 * contact data card, a payment card and a list of extra actions inside a scrolling column. The
 * parameterless ProfileView gets the view model, collects its UI state and passes that state down
 * with the view model's event handler. Every user action goes upward as a ProfileEvent through the
 * shared onEvent callback; none is handled locally. On each resume the screen refetches data, and
 * if a PAYPAL_CHANGED deep link marker is in the saved state, it reports the stored result once
 * and then clears the marker.
 */
package de.talvovio.meincongstar.features.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.Lifecycle
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.LifecycleEvent
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.ui.components.debounceClickable
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.ButtonIconAlignment
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.BaseCard
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.cardRowWithLabelId
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.cardTitleWithResId
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.InfoBox
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.ListCard
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.PaymentInformationCard
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.meincongstar.features.deeplink.DeepLink
import de.talvovio.penny.R
import kotlinx.collections.immutable.toPersistentList
import obfuscated.AppLogger
import obfuscated.ButtonIconConfig
import obfuscated.DialogButton
import obfuscated.ButtonConfig
import obfuscated.FairTheme
import obfuscated.InfoBoxTestTags
import obfuscated.ListCardItem
import obfuscated.ProfileContactDataUiState
import obfuscated.ProfileUiState
import obfuscated.annotateMatches
import kotlin.text.Regex

/**
 * Draws nothing when the state is null. Otherwise the whole card is a single debounced click
 * target that sends ClickChangeContactData, and its rows show name, address, landline, mobile
 * number and email.
 */
@Composable
fun ProfileContactDataCard(
    profileContactDataUiState: ProfileContactDataUiState?,
    modifier: Modifier = Modifier,
    onEvent: (ProfileEvent) -> Unit
) {
    if (profileContactDataUiState != null) {
        // The resolved edit label is handed to debounceClickable. The click lambda is remembered
        // with onEvent as key, so the same instance is kept across recompositions until the
        // callback changes.
        val customerCard = stringResource(R.string.profile_action_edit_contact_data)
        BaseCard(
            modifier = modifier
                    .clip(RoundedCornerShape(FairTheme.shapes.card))
                    .wrapContentHeight()
                    .testTag("customer card")
                    .debounceClickable(
                        true,
                        customerCard,
                        null,
                        remember(onEvent) {
                            {
                                onEvent(ProfileEvent.ClickChangeContactData)
                            }
                        }
                    )
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(FairTheme.spacing.medium)
            ) {
                cardTitleWithResId(
                    textResourceId = R.string.profile_contact_data_title,
                    textTestTag = "customer data title",
                    imageTestTag = "edit customer data icon",
                    iconResId = R.drawable.ic_fair_edit,
                )
                Column(
                    verticalArrangement = Arrangement.spacedBy(FairTheme.spacing.small)
                ) {
                    val valueColor = FairTheme.colors.textSecondary
                    cardRowWithLabelId(
                        labelId = R.string.profile_contact_data_name,
                        testTag = "customer name",
                        value = profileContactDataUiState.name.toAnnotatedText(),
                        textColor = valueColor
                    )
                    // Each newline in the address gets a trailing space, so "Main St 1\n12345
                    // City" becomes "Main St 1\n 12345 City". A null address stays null through
                    // the safe call, and toAnnotatedText returns null for it. With isNumber set,
                    // the five-digit "12345" matches the four-or-more digit pattern.
                    cardRowWithLabelId(
                        labelId = R.string.profile_ccontact_data_address,
                        testTag = "customer address",
                        value = profileContactDataUiState.address?.replace("\n", "\n ")
                            .toAnnotatedText(isNumber = true),
                        textColor = valueColor
                    )
                    // The phone rows pass 0.6f as tweakLeftColumWeight and the email row passes
                    // 0.2f; the name and address rows keep the default.
                    cardRowWithLabelId(
                        labelId = R.string.profile_contact_data_land_line,
                        testTag = "customer landline number",
                        value = profileContactDataUiState.landlineNumber.toAnnotatedText(
                            isNumber = true
                        ),
                        textColor = valueColor,
                        tweakLeftColumWeight = 0.6f
                    )
                    cardRowWithLabelId(
                        labelId = R.string.profile_contact_data_mobile_number,
                        testTag = "customer mobile number",
                        value = profileContactDataUiState.mobileNumber.toAnnotatedText(
                            isNumber = true
                        ),
                        textColor = valueColor,
                        tweakLeftColumWeight = 0.6f
                    )
                    cardRowWithLabelId(
                        labelId = R.string.profile_contact_data_email,
                        testTag = "customer email address",
                        value = profileContactDataUiState.email.toAnnotatedText(),
                        textColor = valueColor,
                        tweakLeftColumWeight = 0.2f
                    )
                }
            }
        }
    }
}

@Composable
internal fun ProfileExtraItemListCard(
    onEvent: (ProfileEvent) -> Unit,
    profileUIState: ProfileUiState
) {
    // The context is read here, during composition, because ClickCommunicationSettings carries it
    // in the event, and a CompositionLocal cannot be read inside a plain click lambda.
    val context = LocalContext.current

    // The list is rebuilt on every recomposition. The first two click lambdas are remembered per
    // onEvent; the third captures context and is recreated each time.
    val extraItems = listOf(
        ListCardItem(
            R.string.profile_change_password_title,
            testTag = "change password",
            onItemClicked = remember(onEvent) { { onEvent(ProfileEvent.ClickPassword) } }
        ),
        ListCardItem(
            R.string.profile_legi_pin_title,
            testTag = "manage legi pin",
            onItemClicked = remember(onEvent) { { onEvent(ProfileEvent.ClickLegiPin) } }
        ),
        ListCardItem(
            R.string.profile_communication_settings_title,
            R.drawable.fair_external_link,
            "communication settings",
            profileUIState.communicationSettingsAvailable,
            true,
            onItemClicked = { onEvent(ProfileEvent.ClickCommunicationSettings(context)) },
        )
    )

    // The items are handed to ListCard as a persistent list.
    ListCard(
        items = extraItems.toPersistentList()
    )
}

@Composable
fun ProfileHint(
    profileUIState: ProfileUiState,
    onEvent: (ProfileEvent) -> Unit
) {
    // Nothing is drawn when the state carries no hint.
    profileUIState.hint?.let { hint ->

        val defaultButton = hint.buttonIcon?.let { icon ->
            ButtonIconConfig(
                icon = icon,
                alignment = ButtonIconAlignment.END,
                contentDescription = if (hint.isExternalLink) stringResource(
                    R.string.content_description_external_link
                ) else null
            )
        }
        // With no buttonLabel, ButtonConfig receives null text alongside the possibly null icon
        // config.
        val buttonText = hint.buttonLabel?.let { stringResource(it) }

        InfoBox(
            title = stringResource(hint.title),
            testTags = InfoBoxTestTags(
                testTagImage = "hint icon",
                testTagTitle = "hint title",
                testTagDescription = "hint description",
                testTagButtonText = "hint button"
            ),
            imageResourceId = R.drawable.ic_fair_warning_on_dark,
            description = stringResource(hint.description),
            buttonConfig = ButtonConfig(
                buttonText,
                defaultButton,
                onClick = remember(onEvent, hint) {
                    {
                        // The lambda is remembered per onEvent and hint, so a new hint gets a new
                        // lambda. When the hint has no clickEvent, a click does nothing.
                        hint.clickEvent?.let { clickEvent ->
                            onEvent(clickEvent)
                        }
                    }
                }
            )
        )
    }
}

@Composable
internal fun ProfileView(
    profileUIState: ProfileUiState,
    onEvent: (ProfileEvent) -> Unit
) {
    FairThemeContainer {
        // ProgressLayout receives the progress state and onEvent and wraps all profile content.
        ProgressLayout(
            progressState = profileUIState.progressState,
            onEvent = onEvent
        ) {
            // The scroll state is remembered so the scroll position survives recompositions of
            // this content.
            val scrollState = rememberScrollState()
            // The outer column scrolls and adds top and bottom padding. The inner column adds
            // horizontal screen padding and tighter spacing between the cards.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
                    .padding(
                        top = FairTheme.spacing.headerSpacing,
                        bottom = FairTheme.spacing.medium
                    ),
                verticalArrangement = Arrangement.spacedBy(FairTheme.spacing.headerSpacing)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = FairTheme.spacing.horizontalScreenPadding),
                    verticalArrangement = Arrangement.spacedBy(FairTheme.spacing.medium)
                ) {
                    // Call order sets the on-screen order: hint, contact data, payment, then extra
                    // items. The hint and contact card emit nothing when their data is null, and
                    // the spacing closes up.
                    ProfileHint(profileUIState, onEvent)
                    ProfileContactDataCard(
                        profileContactDataUiState = profileUIState.contactData,
                        onEvent = onEvent,
                    )
                    PaymentInformationCard(
                        profileUIState.paymentInformation,
                        onClick = remember(onEvent) {
                            {
                                // This is the same event the PayPal error dialog's retry button
                                // sends.
                                onEvent(ProfileEvent.ClickChangePaymentAccount)
                            }
                        }
                    )
                    ProfileExtraItemListCard(
                        onEvent = onEvent,
                        profileUIState = profileUIState
                    )
                }
            }
        }
    }
}

@Composable
fun ProfileView() {
    // The view model is obtained through the current screen from LocalScreen, not created here.
    val baseScreen = LocalScreen.current
    val viewModel by baseScreen.viewModels<ProfileViewModel>()
    // collectAsState turns the view model's state flow into Compose state, so each new value
    // recomposes this screen.
    val uiState = viewModel.uiState.collectAsState()

    // Data is fetched again on every resume, including when returning from an external payment
    // flow.
    LifecycleEvent(Lifecycle.Event.ON_RESUME) {
        viewModel.fetchData()
        val savedStateHandle = viewModel.savedStateHandle
        // The marker is checked first, so a stored result without the PAYPAL_CHANGED marker is
        // ignored.
        if (savedStateHandle.get<DeepLink>("DeepLink") == DeepLink.PAYPAL_CHANGED) {
            when (val result = savedStateHandle.get<String>("result")) {
                "success" -> {
                    // A success result shows a success notification built from the renewal string
                    // resource.
                    viewModel.notificationHandler.showSuccessResId(
                        R.string.profile_payment_info_renew_paypal_success,
                        null
                    )
                }

                "error" -> {
                    // The error case stores a dialog state in errorDialog. Its retry button sends
                    // ClickChangePaymentAccount again, and its negative button sends
                    // ResetErrorState.
                    viewModel.errorDialog.value = DialogState.ErrorDialogState(
                        title = R.string.error_dialog_header,
                        text = R.string.profile_payment_info_renew_paypal_error,
                        positiveButton = DialogButton(
                            R.string.dialog_retry,
                            ProfileEvent.ClickChangePaymentAccount
                        ),
                        negativeButton = DialogButton(
                            R.string.dialog_negative,
                            ProfileEvent.ResetErrorState
                        )
                    )
                }

                else -> {
                    // Any other value is logged and passed to onUnknownPayPalResult. This includes
                    // null, when no result was stored.
                    AppLogger.log("Unknown result from paypal deeplink: $result")
                    viewModel.onUnknownPayPalResult()
                }
            }
            // Removing the marker after handling makes the next ON_RESUME skip this block, so the
            // notification or dialog appears only once. The result key stays but is not read
            // without the marker.
            savedStateHandle.remove<DeepLink>("DeepLink")
        }
    }

    // Delegates to the stateless overload with the current state value and the view model's
    // handler passed as a method reference.
    ProfileView(uiState.value, viewModel::onProfileEvent)
}

// Number values get their digit sequences of four or more annotated.
private fun String?.toAnnotatedText(isNumber: Boolean = false): AnnotatedString? {
    // Null input returns null. With isNumber, "0171 1234567" has both digit groups matched, while
    // "030 12" has none, since both runs are shorter than four digits. Without isNumber, the text
    // is wrapped unchanged.
    return when {
        this == null -> null
        isNumber -> annotateMatches(this, Regex("[0-9]{4,}"))
        else -> AnnotatedString(this)
    }
}
