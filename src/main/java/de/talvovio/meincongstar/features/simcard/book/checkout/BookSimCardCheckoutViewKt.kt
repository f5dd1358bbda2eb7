/*
 * Renders the SIM card booking checkout with Jetpack Compose. A stateful entry collects the view
 * model's UI state and hands it to a stateless screen. That screen lays out a scrolling column:
 * confirmation and address headlines, the delivery address, booking details, two acceptance
 * checkboxes, a full-width price block and an order button. User actions leave the screen only as
 * BookSimCardCheckoutEvent values passed to onEvent. The checkbox values and their error flags are
 * saveable Compose state owned by the stateless screen and passed down as MutableState, and the
 * order event is sent only once both boxes are checked.
 */
package de.talvovio.meincongstar.features.simcard.book.checkout

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.em
import de.talvovio.meincongstar.core.ui.MainTheme as ComposeMainTheme
import de.talvovio.meincongstar.core.ui.components.AcceptanceView
import androidx.compose.material.Divider
import de.talvovio.meincongstar.core.ui.components.IconTextView
import de.talvovio.meincongstar.core.ui.components.Hint
import androidx.compose.foundation.clickable
import de.talvovio.meincongstar.core.ui.components.PriceView
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.RoundedCornerHeadline
import de.talvovio.meincongstar.core.ui.components.extendToHorizontalEdges
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.penny.R
import kotlinx.collections.immutable.persistentListOf
import obfuscated.FairTheme as AppTheme
import obfuscated.BookSimCardCheckoutUiState
import de.talvovio.meincongstar.core.models.customer.Customer as ContactData
import obfuscated.AcceptanceSection
import obfuscated.PriceState

/**
 * Emits three text lines (name, street with house number, zip with city) without a container of
 * its own, so they stack inside the caller's Column. Each null part becomes an empty string
 * through orEmpty, so a customer without a last name shows the first name followed by a trailing
 * space, and a line whose two parts are both null shows just a single space.
 */
@Composable
fun BookSimCardCheckoutAddressView(customer: ContactData) {
    Text(
        modifier = Modifier.testTag("multi sim booking checkout delivery address data name"),
        text = "${customer.firstName.orEmpty()} ${customer.lastName.orEmpty()}",
        style = AppTheme.typography.body.copy(color = AppTheme.colors.bodyText)
    )
    Text(
        modifier = Modifier.testTag("multi sim booking checkout delivery address data street"),
        text = "${customer.address.street.orEmpty()} ${customer.address.houseNumber.orEmpty()}",
        style = AppTheme.typography.body.copy(color = AppTheme.colors.bodyText)
    )
    Text(
        modifier = Modifier.testTag("multi sim booking checkout delivery address data city"),
        text = "${customer.address.zip.orEmpty()} ${customer.address.city.orEmpty()}",
        style = AppTheme.typography.body.copy(color = AppTheme.colors.bodyText)
    )
}

@Composable
fun BookSimCardCheckoutView(
    viewModel: BookSimCardCheckoutViewModel
) {
    // The initial value is null, so uiState stays null and nothing is drawn until the view model's
    // flow emits its first state.
    val uiState by viewModel.uiState.collectAsState(initial = null)
    // The lambda parameter shadows the delegated property, so the call below receives the non-null
    // value.
    uiState?.let { uiState ->
        BookSimCardCheckoutView(uiState = uiState, onEvent = viewModel::handleEvent)
    }
}

/**
 * Takes the state and the event sink as plain parameters, so it can be driven without a view
 * model; it sends events but never changes uiState itself.
 */
@Composable
fun BookSimCardCheckoutView(
    uiState: BookSimCardCheckoutUiState,
    onEvent: (BookSimCardCheckoutEvent) -> Unit,
) {
    // rememberSaveable keeps both checkbox values across recomposition and activity recreation.
    // They start unchecked and are not part of uiState, so the view model never sees them; it only
    // receives OnBookSimCardClick once both are true.
    val termsSwitchIsChecked = rememberSaveable {
        mutableStateOf(false)
    }
    val revokeInfoSwitchIsChecked = rememberSaveable {
        mutableStateOf(false)
    }
    // Each error flag is set only by the order button and cleared only when its own box is
    // checked, so an error stays visible until the user checks that box.
    val showTermsSwitchError = rememberSaveable {
        mutableStateOf(false)
    }
    val showRevokeInfoSwitchError = rememberSaveable {
        mutableStateOf(false)
    }

    ComposeMainTheme {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .testTag("multi sim booking checkout screen"),
        ) {
            // The checkout content is passed as ProgressLayout's trailing lambda, together with
            // progressState and the same onEvent sink.
            ProgressLayout(uiState.progressState, onEvent = onEvent) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = AppTheme.colors.background
                ) {
                    checkoutBody(
                        uiState = uiState,
                        onEvent = onEvent,
                        termsSwitchIsChecked = termsSwitchIsChecked,
                        showTermsSwitchError = showTermsSwitchError,
                        revokeInfoSwitchIsChecked = revokeInfoSwitchIsChecked,
                        showRevokeInfoSwitchError = showRevokeInfoSwitchError
                    )
                }
            }
        }
    }
}

/**
 * Reads the four MutableState holders through .value and writes them from callbacks, so any toggle
 * or button press recomposes the sections that read them.
 */
@Composable
private fun checkoutBody(
    uiState: BookSimCardCheckoutUiState,
    onEvent: (BookSimCardCheckoutEvent) -> Unit,
    termsSwitchIsChecked: MutableState<Boolean>,
    showTermsSwitchError: MutableState<Boolean>,
    revokeInfoSwitchIsChecked: MutableState<Boolean>,
    showRevokeInfoSwitchError: MutableState<Boolean>
) {
    // Most gaps are multiples of this half margin: if it were 8dp, times(2.5f) would give 20dp and
    // times(2f) 16dp.
    val defaultVerticalHalfMargin = dimensionResource(R.dimen.default_vertical_half_margin)
    val defaultHorizontalMargin = dimensionResource(R.dimen.default_horizontal_margin)
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(
                horizontal = defaultHorizontalMargin,
                vertical = dimensionResource(R.dimen.default_vertical_margin)
            ),
    ) {
        RoundedCornerHeadline(
            modifier = Modifier.testTag("multi sim booking checkout identity check success"),
            text = stringResource(R.string.book_multisim_checkout_identity_confirmed),
            style = AppTheme.typography.headlineStyle.copy(color = colorResource(R.color.headline_fg)),
            backgroundColor = colorResource(R.color.headline_bg_1)
        )
        Spacer(modifier = Modifier.height(defaultVerticalHalfMargin.times(2.5f)))
        RoundedCornerHeadline(
            modifier = Modifier.testTag("multi sim booking checkout delivery address title"),
            text = stringResource(R.string.book_multisim_checkout_address_title),
            style = AppTheme.typography.headlineStyle.copy(color = colorResource(R.color.headline_fg)),
            backgroundColor = colorResource(R.color.headline_bg_3),
        )
        Spacer(modifier = Modifier.height(defaultVerticalHalfMargin.times(2f)))
        Text(
            modifier = Modifier.testTag("multi sim booking checkout delivery address description"),
            text = stringResource(R.string.book_multisim_checkout_address_info),
            style = AppTheme.typography.body.copy(color = AppTheme.colors.bodyText)
        )
        Spacer(modifier = Modifier.height(defaultVerticalHalfMargin.times(2f)))
        // A missing customer shows the generic error text in place of the address; the else branch
        // passes the now non-null customer to BookSimCardCheckoutAddressView.
        when (uiState.customer) {
            null -> {
                Text(
                    modifier = Modifier.testTag("multi sim booking checkout delivery address data failure"),
                    text = stringResource(R.string.error_generic_msg),
                    style = AppTheme.typography.body.copy(color = AppTheme.colors.bodyText)
                )
            }

            else -> BookSimCardCheckoutAddressView(customer = uiState.customer)
        }
        Spacer(modifier = Modifier.height(defaultVerticalHalfMargin.times(2f)))
        Hint(
            hint = stringResource(R.string.book_multisim_checkout_address_change_info),
            foregroundColor = AppTheme.colors.bodyText
        )
        Spacer(modifier = Modifier.height(defaultVerticalHalfMargin.times(2.5f)))

        // The divider separates the delivery section from the booking overview below.
        Divider()
        Spacer(modifier = Modifier.height(defaultVerticalHalfMargin.times(2.5f)))

        RoundedCornerHeadline(
            modifier = Modifier.testTag("multi sim booking checkout booking info title"),
            text = stringResource(R.string.book_multisim_checkout_overview_title),
            style = AppTheme.typography.headlineStyle.copy(color = colorResource(R.color.headline_fg)),
            backgroundColor = colorResource(R.color.headline_bg_1),
        )
        Spacer(modifier = Modifier.height(defaultVerticalHalfMargin.times(2.5f)))
        MultiSimCheckoutInfoView(
            showPriceListLink = uiState.showPriceListLink, onEvent = onEvent
        )
        Spacer(modifier = Modifier.height(defaultVerticalHalfMargin.times(2.5f)))
        // Two sections in a fixed order, terms first and withdrawal second, both using the same
        // error string; a null errorText means no error is shown for that section.
        AcceptanceView(
            style = AppTheme.typography.body.copy(
                color = AppTheme.colors.acceptanceText,
                lineHeight = 1.25.em
            ),
            errorStyle = AppTheme.typography.body.copy(color = AppTheme.colors.error),
            sections = persistentListOf(
                AcceptanceSection(
                    text = stringResource(R.string.book_multisim_checkout_accept_agb),
                    tag = "agb",
                    checked = termsSwitchIsChecked.value,
                    errorText = when {
                        showTermsSwitchError.value -> stringResource(R.string.book_multisim_checkout_order_terms_and_legal_error)
                        else -> null
                    },
                    onCheckedChange = { newValue ->
                        termsSwitchIsChecked.value = newValue
                        if (newValue) {
                            // Only checking a box clears its error. Unchecking it again leaves the
                            // flag false, so the error returns only on the next press of the order
                            // button.
                            showTermsSwitchError.value = false
                        }
                    },
                    // The text holds two links: index 0 for the terms, index 1 for the privacy notice
                    onLinkClick = { index ->
                        when (index) {
                            // Any link index other than 0 or 1 is ignored.
                            0 -> onEvent(BookSimCardCheckoutEvent.OnTermsAndPolicyClick)
                            1 -> onEvent(BookSimCardCheckoutEvent.OnPrivacyClick)
                        }
                    }
                ),
                AcceptanceSection(
                    text = stringResource(R.string.book_multisim_checkout_revocation_right_info),
                    tag = "withdrawal",
                    checked = revokeInfoSwitchIsChecked.value,
                    errorText = when {
                        showRevokeInfoSwitchError.value -> stringResource(R.string.book_multisim_checkout_order_terms_and_legal_error)
                        else -> null
                    },
                    onCheckedChange = { newValue ->
                        revokeInfoSwitchIsChecked.value = newValue
                        if (newValue) {
                            // Same rule as for the terms box: checking clears the withdrawal
                            // error, unchecking does not set it.
                            showRevokeInfoSwitchError.value = false
                        }
                    },
                    onLinkClick = {
                        onEvent(BookSimCardCheckoutEvent.OnWithdrawalClick)
                    }
                )
            )
        )
        Spacer(modifier = Modifier.height(defaultVerticalHalfMargin.times(2.5f)))
        // The column's horizontal margin is handed over so the price block can stretch to the
        // screen edges while its text stays aligned with the rest of the content.
        BottomPriceView(
            horizontalParentPadding = defaultHorizontalMargin,
            PriceState(
                mainLabel = stringResource(R.string.book_multisim_price_main_label),
                bottomLabel = stringResource(R.string.book_multisim_price_bottom_label),
                euroAmount = uiState.euros,
                centAmount = uiState.cents,
                duration = uiState.priceSuffix,
                originalPrice = uiState.strikeThroughPrice,
                information = uiState.priceHint
            ),
            showFootNotes = uiState.showFootNotes, onFootnoteClicked = {
                onEvent(BookSimCardCheckoutEvent.OnShowFootNotesClick)
            }
        )
        Spacer(modifier = Modifier.height(defaultVerticalHalfMargin.times(2.5f)))
        // The click handler first raises the error flag for each unchecked box, then decides from
        // the flags rather than the boxes. Because a flag is cleared only when its box becomes
        // checked, both flags false means both boxes are checked.
        PrimaryButton(
            textId = R.string.book_multisim_checkout_order_btn,
            modifier = Modifier.fillMaxWidth(),
            testTag = "multi sim booking checkout booking agree booking button",
            onClick = {
                if (!termsSwitchIsChecked.value) {
                    // Example: terms checked and withdrawal unchecked leaves this flag as it was
                    // and sets the withdrawal flag, so no booking event is sent.
                    showTermsSwitchError.value = true
                }
                if (!revokeInfoSwitchIsChecked.value) {
                    showRevokeInfoSwitchError.value = true
                }
                if (!showTermsSwitchError.value && !showRevokeInfoSwitchError.value) {
                    // Reached only when both boxes are checked; each press sends one event.
                    onEvent(BookSimCardCheckoutEvent.OnBookSimCardClick)
                }
            }
        )
    }
}

/**
 * Widens the column beyond the parent's horizontal padding with extendToHorizontalEdges and gives
 * it a rectangular price background. PriceView is then padded by that same amount, so the
 * background spans the full width while the text lines up with the surrounding content.
 */
@Composable
fun BottomPriceView(
    horizontalParentPadding: Dp,
    priceViewUiState: PriceState,
    showFootNotes: Boolean,
    onFootnoteClicked: () -> Unit
) {
    Column(
        modifier = Modifier
            .then(Modifier.extendToHorizontalEdges(horizontalParentPadding))
            .background(
                color = AppTheme.colors.priceBackground,
                shape = RectangleShape
            )
    ) {
        // Text and footnote icon share priceText; footnote taps go straight to onFootnoteClicked,
        // which the checkout maps to OnShowFootNotesClick.
        PriceView(
            modifier = Modifier.padding(
                horizontal = horizontalParentPadding
            ),
            fillMaxWidth = true,
            state = priceViewUiState,
            textColor = AppTheme.colors.priceText,
            showFootNotes = showFootNotes,
            footnoteIconColor = AppTheme.colors.priceText,
            onFootnoteClicked = onFootnoteClicked
        )
    }
}

/**
 * Lists the booked SIM type under a headline, four bullet points, a warning hint and, optionally,
 * a link to the price list. It emits no container of its own, so it stacks in the caller's column.
 * Its gaps use the full vertical margin instead of the half margin used by checkoutBody.
 */
@Composable
fun MultiSimCheckoutInfoView(
    showPriceListLink: Boolean, onEvent: (BookSimCardCheckoutEvent) -> Unit
) {
    val defaultVerticalMargin = dimensionResource(R.dimen.default_vertical_margin)
    RoundedCornerHeadline(
        modifier = Modifier.testTag("multi sim booking checkout delivery booking info headline"),
        text = stringResource(R.string.book_multisim_checkout_overview_sim_type),
        style = AppTheme.typography.headlineStyle.copy(color = colorResource(R.color.headline_fg)),
        backgroundColor = colorResource(R.color.headline_bg_3)
    )
    // With a full margin of 16dp this gap would be 40dp, while the gaps between bullets are one
    // margin each.
    Spacer(modifier = Modifier.height(defaultVerticalMargin * 2.5f))
    // The bullet test tags are numbered from 0, while the string resources are numbered from 1.
    IconTextView(
        text = stringResource(R.string.book_multisim_checkout_overview_bullet_point1),
        textTag = "multi sim booking checkout delivery booking info bullet 0",
    )
    Spacer(modifier = Modifier.height(defaultVerticalMargin))
    IconTextView(
        text = stringResource(R.string.book_multisim_checkout_overview_bullet_point2),
        textTag = "multi sim booking checkout delivery booking info bullet 1",
    )
    Spacer(modifier = Modifier.height(defaultVerticalMargin))
    IconTextView(
        text = stringResource(R.string.book_multisim_checkout_overview_bullet_point3),
        textTag = "multi sim booking checkout delivery booking info bullet 2",
    )
    Spacer(modifier = Modifier.height(defaultVerticalMargin))
    IconTextView(
        text = stringResource(R.string.book_multisim_checkout_overview_bullet_point4),
        textTag = "multi sim booking checkout delivery booking info bullet 3",
    )
    Spacer(modifier = Modifier.height(defaultVerticalMargin * 2))
    // The smartwatch notice uses the warning icon and is always shown, whatever showPriceListLink
    // is.
    Hint(
        hint = stringResource(R.string.book_multisim_smartwatch_not_supported),
        imageResourceId = R.drawable.ic_contract_warning
    )

    Spacer(modifier = Modifier.height(defaultVerticalMargin * 2.5f))
    // When showPriceListLink is false the link is left out entirely, and nothing takes its place
    // after the spacer above. When it is shown, the whole hint is clickable and sends
    // OnOpenPriceListClick.
    if (showPriceListLink) {
        Hint(
            hint = stringResource(R.string.book_multisim_checkout_overview_pricelist),
            modifier = Modifier.clickable {
                onEvent(BookSimCardCheckoutEvent.OnOpenPriceListClick)
            },
            imageResourceId = R.drawable.fair_external_link
        )
    }
}
