/*
 * Builds the Compose screen for editing a customer's mobile and landline numbers, email and postal
 * address. A stateful entry point gets ChangeContactDataViewModel from the current screen,
 * collects its uiState and passes it to a stateless overload. That overload draws the header, the
 * customer name, the form sections and the relocation hint inside a scrolling column. Data flows
 * one way: each field shows a value taken from uiState and reports edits, done taps and navigation
 * as ChangeContactDataAction values through onEvent, so the view model owns all form state. Focus
 * comes from the same state: every field has its own FocusRequester, and HandleFocusRequests moves
 * focus to a field when that field's flow emits true.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package de.talvovio.meincongstar.features.contactdata

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.debounceClickable
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.ButtonIconAlignment
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButtonSize
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButtonStyle
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.InfoBox
import de.talvovio.meincongstar.core.ui.components.fairtheme.textinput.TextInput
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.penny.R
import kotlinx.coroutines.flow.Flow
import obfuscated.AddressFormState
import obfuscated.ButtonConfig
import obfuscated.ButtonIconConfig
import obfuscated.ContactDataUiState
import obfuscated.CustomerName
import obfuscated.FairTheme
import obfuscated.InfoBoxTestTags
import obfuscated.RelocationInfoBoxState
import obfuscated.TextInputKeyboardType

/**
 * Stateful entry point that links the view model to the stateless overload below, which keeps that
 * overload usable in previews and tests with a hand-built ContactDataUiState.
 */
@Composable
fun ChangeContactDataView() {
    val screen = LocalScreen.current
    val viewModel by screen.viewModels<ChangeContactDataViewModel>(argumentsProvider = ChangeContactDataViewViewModelLambda.instance)

    // Reading collectAsState().value during composition subscribes to uiState, so each new state
    // the view model emits recomposes the whole form with fresh values.
    ChangeContactDataView(
        uiState = viewModel.uiState.collectAsState().value,
        onEvent = ChangeContractDataHandler(viewModel)
    )
}

/**
 * This is the stateless form of the screen. It renders uiState and reports every user action as a
 * ChangeContactDataAction through onEvent.
 */
@Composable
fun ChangeContactDataView(
    uiState: ContactDataUiState,
    onEvent: (ChangeContactDataAction) -> Unit
) {
    // System back sends the same NavigateUpAction as the toolbar's up arrow, so both paths leave
    // the screen through the view model instead of popping the screen directly.
    BackHandler {
        onEvent(ChangeContactDataAction.NavigateUpAction)
    }

    val scrollState = rememberScrollState()
    val context = LocalContext.current

    FairThemeContainer {
        ProgressLayout(
            progressState = uiState.dialogState,
            onEvent = onEvent,
        ) {
            // The requesters are remembered inside the progress layout's content, so each field
            // keeps one requester across recompositions. Focus-properties chaining and flow-driven
            // focus both depend on that requester staying the same object.
            val mobileNumberFieldFocusRequester = remember { FocusRequester() }
            val landlineNumberFieldFocusRequester = remember { FocusRequester() }
            val emailFieldFocusRequester = remember { FocusRequester() }
            val streetFieldFocusRequester = remember { FocusRequester() }
            val houseNumberFieldFocusRequester = remember { FocusRequester() }
            val zipCodeFieldFocusRequester = remember { FocusRequester() }
            val cityFieldFocusRequester = remember { FocusRequester() }

            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                // The header stays outside the scrolling column, so the toolbar and its done
                // button remain visible while the form scrolls underneath.
                ChangeContractDataHeader()

                Column(
                    modifier = Modifier
                        .verticalScroll(scrollState)
                        .padding(FairTheme.spacing.large),
                ) {
                    // Sections appear in a fixed top-to-bottom order: customer name, mobile,
                    // landline, email, address, then the relocation hint.
                    CustomerName(uiState.customer)

                    MobilePhoneNumberForm(uiState, mobileNumberFieldFocusRequester, onEvent)
                    LandLinePhoneNumberForm(uiState, landlineNumberFieldFocusRequester, onEvent)

                    EmailForm(uiState, emailFieldFocusRequester, onEvent)

                    AddressForm(
                        state = uiState.addressState,
                        streetFocusRequester = streetFieldFocusRequester,
                        houseNumberFocusRequester = houseNumberFieldFocusRequester,
                        zipCodeFocusRequester = zipCodeFieldFocusRequester,
                        cityFocusRequester = cityFieldFocusRequester,
                        onEvent = onEvent
                    )

                    // The hotline lambda gets the Android context as well as onEvent, so it has
                    // what it needs to act on the tapped number outside Compose.
                    RelocationInfoBox(uiState.relocationInfoState, HotlineButtonLambda(context, onEvent))
                }
            }
        }
    }
}

/**
 * ACTION_DIAL opens the dialer with the number filled in but does not place the call.
 * Uri.fromParts builds the tel URI from the raw number, so characters such as "+" are encoded
 * rather than parsed as URI syntax.
 */
private fun Context.openDialer(phoneNumber: String) {
    startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null)))
}

/**
 * The toolbar looks up ChangeContactDataViewModel on its own and sends up-navigation and done taps
 * straight to it, not through the onEvent parameter the stateless view receives.
 */
@Composable
fun ChangeContractDataHeader() {
    val screen = LocalScreen.current
    val viewModel by screen.viewModels<ChangeContactDataViewModel>(argumentsProvider = ChangeContractDataHeaderViewModelLambda.instance)

    Toolbar(
        title = stringResource(R.string.change_contact_data_title),
        upNavigationHandler = {
            viewModel.onEvent(ChangeContactDataAction.NavigateUpAction)
        },
        actions = {
            DoneButton(viewModel::onEvent)
        }
    )
}

/**
 * Done is drawn as styled primary-coloured text rather than a button. Taps go through
 * debounceClickable and send TapDoneButtonAction. The test tag lets UI tests find the control.
 */
@Composable
fun DoneButton(onEvent: (ChangeContactDataAction) -> Unit) {
    Text(
        text = stringResource(R.string.change_contact_data_button_done),
        modifier = Modifier
            .testTag("change contact data done button")
            .debounceClickable { onEvent(ChangeContactDataAction.TapDoneButtonAction) },
        style = FairTheme.typography.bodyBold.copy(color = FairTheme.colors.primary)
    )
}

/**
 * Renders a message in the theme's hint style and error colour. The address form uses it to show
 * one message under a whole row of fields.
 */
@Composable
fun ErrorLabel(
    errorText: String,
    testTag: String
) {
    Text(errorText, Modifier.testTag(testTag), style = FairTheme.typography.hint.copy(color = FairTheme.colors.error))
}

/**
 * Moves the focus to [focusRequester] whenever [focusRequestFlow] emits `true`.
 */
@Composable
fun HandleFocusRequests(
    focusRequestFlow: Flow<Boolean>,
    focusRequester: FocusRequester
) {
    // Keying the effect on the flow restarts collection whenever a different flow instance is
    // passed in. Collection is cancelled when the field leaves composition, so no collector
    // outlives its requester.
    LaunchedEffect(focusRequestFlow) {
        focusRequestFlow.collect(FocusRequestCollector(focusRequester))
    }
}

@Composable
fun RelocationInfoBox(
    state: RelocationInfoBoxState,
    onButtonClick: (String) -> Unit
) {
    // When isVisible is false nothing is emitted and the box takes no space in the column.
    if (state.isVisible) {
        // The button's label and the value passed to onButtonClick are both state.phoneNumber, so
        // the number a user taps is always the number that is shown.
        InfoBox(
            description = stringResource(R.string.change_contact_data_fixed_move_info_message),
            testTags = InfoBoxTestTags(
                testTagBox = "change contact data relocation info",
                testTagImage = "change contact data relocation info image",
                testTagTitle = "change contact data relocation info title",
                testTagDescription = "change contact data relocation info description",
                testTagButtonText = "change contact data relocation info button text"
            ),
            modifier = Modifier.padding(top = FairTheme.spacing.medium),
            imageResourceId = R.drawable.ic_info_circle,
            title = stringResource(R.string.change_contact_data_fixed_move_info_title),
            buttonConfig = ButtonConfig(
                text = state.phoneNumber,
                iconConfig = ButtonIconConfig(
                    icon = R.drawable.ic_consumption_telephony,
                    alignment = ButtonIconAlignment.BEFORE_TEXT
                ),
                style = PrimaryButtonStyle.OUTLINE,
                size = PrimaryButtonSize.MEDIUM,
                onClick = { onButtonClick(state.phoneNumber) },
            )
        )
    }
}

@Composable
fun SectionHeader(
    text: String,
) {
    Text(
        text = text,
        modifier = Modifier.padding(top = FairTheme.spacing.medium, bottom = FairTheme.spacing.small),
        style = FairTheme.typography.label.copy(color = FairTheme.colors.textSecondary)
    )
}

/**
 * The address is laid out as two rows, street with house number and zip code with city. Each row
 * gets at most one error label beneath it, taken from streetError or cityError rather than from
 * the individual fields.
 */
@Composable
fun AddressForm(
    state: AddressFormState,
    streetFocusRequester: FocusRequester,
    houseNumberFocusRequester: FocusRequester,
    zipCodeFocusRequester: FocusRequester,
    cityFocusRequester: FocusRequester,
    onEvent: (ChangeContactDataAction) -> Unit,
) {
    Column(
        modifier = Modifier.semantics(properties = AddressFormSemanticsLambda.instance),
    ) {
        SectionHeader(stringResource(R.string.change_contact_data_customer_address_title))

        Column(verticalArrangement = Arrangement.spacedBy(FairTheme.spacing.small)) {
            Column {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(FairTheme.spacing.small),
                    verticalAlignment = Alignment.Top
                ) {
                    // Inside the row, weight(1f) gives the street field all the width left after
                    // the fixed 106 dp house-number field. A field with hasError set gets a
                    // non-null but empty error, which marks it visually, while the wording comes
                    // from the row's shared label. Focus properties are built from the
                    // house-number requester, linking the two fields.
                    TextInput(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .focusProperties(HouseNumberFocusLambda(houseNumberFocusRequester))
                            .semantics(properties = HouseNumberSemanticsLambda.instance),
                        state = AnnotatedString(state.street.value),
                        testTag = "contact data street",
                        label = stringResource(R.string.change_contact_data_street_hint),
                        error = if (state.street.hasError) "" else null,
                        maxLength = 50,
                        focusRequester = streetFocusRequester,
                        onValueChange = StreetChangeLambda(onEvent)
                    )
                    // Each field registers its own focus flow right after it is declared, so the
                    // view model can focus any single address field, for example the first field
                    // that fails validation.
                    HandleFocusRequests(state.street.focusRequestFlow, streetFocusRequester)

                    // The house-number field has a fixed 106 dp width and a 10-character limit.
                    // Its focus properties reference the zip-code requester, carrying the chain on
                    // into the second row.
                    TextInput(
                        modifier = Modifier
                            .width(106.dp)
                            .focusProperties(ZipCodeFocusLambda(zipCodeFocusRequester))
                            .semantics(properties = ZipCodeSemanticsLambda.instance),
                        state = AnnotatedString(state.houseNumber.value),
                        testTag = "contact data house number",
                        label = stringResource(R.string.change_contact_data_house_number_hint),
                        error = if (state.houseNumber.hasError) "" else null,
                        maxLength = 10,
                        focusRequester = houseNumberFocusRequester,
                        onValueChange = HouseNumberChangeLambda(onEvent)
                    )
                    HandleFocusRequests(state.houseNumber.focusRequestFlow, houseNumberFocusRequester)
                }

                // streetError covers the whole first row, so it appears once even if both street
                // and house number are flagged.
                state.streetError?.let {
                    ErrorLabel(it, "contact data street error hint")
                }
            }

            Column {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(FairTheme.spacing.small),
                    verticalAlignment = Alignment.Top
                ) {
                    // The zip field is 116 dp wide and single-line. It caps input at 5 characters,
                    // opens a number keyboard and uses Next as its keyboard action. Its focus
                    // properties reference the city requester.
                    TextInput(
                        modifier = Modifier
                            .width(116.dp)
                            .focusProperties(CityFocusLambda(cityFocusRequester))
                            .semantics(properties = CitySemanticsLambda.instance),
                        state = AnnotatedString(state.zipCode.value),
                        testTag = "contact data zip code",
                        label = stringResource(R.string.change_contact_data_zip_hint),
                        singleLine = true,
                        error = if (state.zipCode.hasError) "" else null,
                        maxLength = 5,
                        keyboardType = TextInputKeyboardType(
                            keyboardType = KeyboardType.Number,
                            imeAction = ImeAction.Next
                        ),
                        focusRequester = zipCodeFocusRequester,
                        onValueChange = ZipCodeChangeLambda(onEvent)
                    )
                    HandleFocusRequests(state.zipCode.focusRequestFlow, zipCodeFocusRequester)

                    // The city field comes after the fixed-width zip field in the row, so
                    // fillMaxWidth takes the rest of the row's width. Its limit is 40 characters.
                    TextInput(
                        modifier = Modifier
                            .fillMaxWidth()
                            .semantics(properties = CityZipSemanticsLambda.instance),
                        state = AnnotatedString(state.city.value),
                        testTag = "contact data city",
                        label = stringResource(R.string.change_contact_data_city_hint),
                        error = if (state.city.hasError) "" else null,
                        maxLength = 40,
                        focusRequester = cityFocusRequester,
                        onValueChange = CityChangeLambda(onEvent)
                    )
                    HandleFocusRequests(state.city.focusRequestFlow, cityFocusRequester)
                }

                // Same pattern as streetError: one message for the zip and city row, shown only
                // when cityError is non-null.
                state.cityError?.let {
                    ErrorLabel(it, "contact data city error hint")
                }
            }
        }
    }
}

/**
 * A null customer renders nothing. This lets the form appear before the name has loaded without a
 * placeholder row.
 */
@Composable
fun CustomerName(customer: CustomerName?) {
    if (customer != null) {
        Row(
            modifier = Modifier.padding(top = FairTheme.spacing.large),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                contentAlignment = Alignment.Center
            ) {
                // The 40 dp circle and the initials share a centered Box, so the initials are
                // drawn on top of the circle's middle.
                Box(
                    modifier = Modifier
                        .testTag("customer initials background")
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(FairTheme.colors.backgroundEmphasis)
                )
                Text(
                    text = customer.initials,
                    modifier = Modifier.testTag("customer initials"),
                    style = FairTheme.typography.label.copy(color = FairTheme.colors.primary)
                )
            }
            Text(
                text = customer.name,
                modifier = Modifier
                    .padding(start = FairTheme.spacing.large)
                    .testTag("customer name"),
                style = FairTheme.typography.body.copy(color = FairTheme.colors.text)
            )
        }
    }
}

/**
 * Unlike the address fields, email passes its error text straight to TextInput, so the message
 * appears on the field itself.
 */
@Composable
fun EmailForm(
    uiState: ContactDataUiState,
    focusRequester: FocusRequester,
    onEvent: (ChangeContactDataAction) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top
    ) {
        SectionHeader(stringResource(R.string.change_contact_data_customer_email_title))
        // Email is the only field here with ImeAction.Done, and its keyboard Done action is passed
        // through EmailFormDoneLambda. Input is single-line and limited to 75 characters.
        TextInput(
            state = AnnotatedString(uiState.emailState.value),
            testTag = "contact data email",
            label = stringResource(R.string.change_contact_data_email_hint),
            error = uiState.emailState.error,
            singleLine = true,
            maxLength = 75,
            keyboardType = TextInputKeyboardType(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Done
            ),
            onDone = EmailFormDoneLambda(onEvent),
            focusRequester = focusRequester,
            onValueChange = EmailChangeLambda(onEvent)
        )
        // Lets the view model move focus back to the email field, for example after a failed
        // check.
        HandleFocusRequests(uiState.emailState.focusRequestFlow, focusRequester)
    }
}

/**
 * Same structure as the mobile form, with a separate state, test tag and change handler. Both
 * phone fields allow 20 characters, use a phone keyboard and use Next as their keyboard action.
 */
@Composable
fun LandLinePhoneNumberForm(
    uiState: ContactDataUiState,
    focusRequester: FocusRequester,
    onEvent: (ChangeContactDataAction) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top
    ) {
        SectionHeader(stringResource(R.string.change_contact_data_customer_landline_phone_number_title))
        // The field reads landlineNumberState.value on each recomposition, so the text shown is
        // whatever the view model last stored after handling the change event.
        TextInput(
            modifier = Modifier.fillMaxWidth(),
            state = AnnotatedString(uiState.landlineNumberState.value),
            testTag = "contact data landline phone number",
            label = stringResource(R.string.change_contact_landline_phone_number_hint),
            error = uiState.landlineNumberState.error,
            maxLength = 20,
            keyboardType = TextInputKeyboardType(
                keyboardType = KeyboardType.Phone,
                imeAction = ImeAction.Next
            ),
            focusRequester = focusRequester,
            onValueChange = LandLinePhoneNumberChangeHandler(onEvent)
        )
        HandleFocusRequests(uiState.landlineNumberState.focusRequestFlow, focusRequester)
    }
}

/**
 * First section of the form. Its edits are wrapped by MobilePhoneNumberChangeHandler before they
 * reach onEvent.
 */
@Composable
fun MobilePhoneNumberForm(
    uiState: ContactDataUiState,
    focusRequester: FocusRequester,
    onEvent: (ChangeContactDataAction) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top
    ) {
        SectionHeader(stringResource(R.string.change_contact_data_customer_mobile_phone_number_title))
        // fillMaxWidth stretches the field across the padded scrolling column. The error comes
        // straight from mobileNumberState.error, so the view model decides both when a message
        // appears and what it says.
        TextInput(
            modifier = Modifier.fillMaxWidth(),
            state = AnnotatedString(uiState.mobileNumberState.value),
            testTag = "contact data mobile phone number",
            label = stringResource(R.string.change_contact_mobile_phone_number_hint),
            error = uiState.mobileNumberState.error,
            maxLength = 20,
            keyboardType = TextInputKeyboardType(
                keyboardType = KeyboardType.Phone,
                imeAction = ImeAction.Next
            ),
            focusRequester = focusRequester,
            onValueChange = MobilePhoneNumberChangeHandler(onEvent)
        )
        HandleFocusRequests(uiState.mobileNumberState.focusRequestFlow, focusRequester)
    }
}
