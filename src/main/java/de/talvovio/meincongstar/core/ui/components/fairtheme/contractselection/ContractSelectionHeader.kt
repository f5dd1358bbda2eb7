/*
 * Shows the contract selection header: a clickable row with the logo, phone number, tariff
 * description and a chevron, and a postbox icon below it. The internal overload gets a view model
 * from LocalBaseScreen, refreshes it on every resume, collects its uiState and passes it to the
 * public overload. The public overload only renders that state and reports taps as
 * ContractSelectionHeaderEvent values through onEvent. The row is laid out by LayoutPolicy, which
 * picks its children by position, so the order image, phone number, tariff, chevron must be kept.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.contractselection

import android.os.Bundle
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.Lifecycle
import de.talvovio.meincongstar.core.ui.LocalScreen as LocalBaseScreen
import de.talvovio.meincongstar.core.ui.components.LifecycleEvent as LifecycleEventHandler
import de.talvovio.meincongstar.core.ui.components.debounceClickable
import de.talvovio.penny.R
import obfuscated.ContractSelectionHeaderUiState
import obfuscated.FairTheme
import obfuscated.rememberCachingFocusRequesterFactory

/**
 * Stateful entry point; selectedContractId may be null, and it is still put into the Bundle under
 * that key with a null value.
 */
@Composable
internal fun ContractSelectionHeader(
    modifier: Modifier = Modifier,
    selectedContractId: String? = null
) {

    // In inspection mode the fixed uiState is drawn with a no-op handler, and the return skips
    // LocalBaseScreen and the view model entirely.
    if (LocalInspectionMode.current) {
        ContractSelectionHeader(
            uiState = ContractSelectionHeaderUiState(
                "0151 00000000 000 0000000 000000",
                "9 Cent prepaid Tarif flex"
            ),
            onEvent = {}
        )
        return
    }

    val baseScreen = LocalBaseScreen.current
    // The lambda builds the arguments Bundle handed to createViewModel; the "argument_contract_id"
    // key is the only link between selectedContractId and the view model.
    val viewModel by baseScreen.createViewModel(ContractSelectionHeaderViewModel::class, null) {
        Bundle().apply { putString("argument_contract_id", selectedContractId) }
    }

    // Calling refreshContractSummaries on each ON_RESUME reloads the data when the user comes back
    // to the screen, not just on first composition.
    LifecycleEventHandler(
        event = Lifecycle.Event.ON_RESUME,
        onEvent = { viewModel.refreshContractSummaries() }
    )

    // collectAsState recomposes the stateless header each time the view model emits a new uiState;
    // events go back through handleEvent.
    ContractSelectionHeader(
        uiState = viewModel.uiState.collectAsState().value,
        modifier = modifier,
        onEvent = viewModel::handleEvent
    )
}

@Composable
fun ContractSelectionHeader(
    uiState: ContractSelectionHeaderUiState,
    modifier: Modifier = Modifier,
    onEvent: (ContractSelectionHeaderEvent) -> Unit
) {
    // The dark theme chooses the dark logo height and the dark phone number and tariff typography.
    val isDarkTheme = isSystemInDarkTheme()
    val logoHeight =
        if (isDarkTheme) FairTheme.dimensions.logoHeightDark else FairTheme.dimensions.logoHeight

    val layoutContentDesc = stringResource(R.string.contract_selection_header_layout_desc)

    // The alpha animates between 0 and 1 on whether msisdn is empty, so the phone number and
    // tariff stay invisible and fade in once a number arrives; the chevron's tint instead depends
    // on contractDescription.
    val transparency = animateFloatAsState(
        targetValue = if (uiState.msisdn.isNotEmpty()) 1f else 0f
    )

    // The first requester belongs to the clickable row and the second to the postbox; the
    // focusProperties below link them.
    val (layoutFocusRequester, postboxFocusRequester) =
        FocusRequester.rememberCachingFocusRequesterFactory()

    Column(
        modifier = modifier.focusable(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // weight(1f, fill = false) lets the row shrink to leave room for the postbox without
        // stretching it. wrapContentWidth(unbounded = true) gives LayoutPolicy an unbounded max
        // width, so the row becomes as wide as its content. For example, a logo 100 wide, a phone
        // number 120 wide, and a tariff 90 plus chevron 24 give 100 + max(120, 114) = 220.
        Layout(
            modifier = Modifier
                .weight(1f, fill = false)
                .testTag("test tag contract selection header")
                .semantics {
                    // A polite live region lets accessibility services announce changes to this
                    // node without cutting off current speech.
                    liveRegion = LiveRegionMode.Polite
                    contentDescription = layoutContentDesc
                }
                .wrapContentWidth(unbounded = true)
                .debounceClickable {
                    // A tap anywhere in the row, including the chevron, sends ContractsClicked.
                    onEvent(ContractSelectionHeaderEvent.ContractsClicked)
                }
                .focusRequester(layoutFocusRequester)
                .focusProperties {
                    // Setting both next and down sends Tab and D-pad down from the row to the
                    // postbox.
                    next = postboxFocusRequester
                    down = postboxFocusRequester
                }
                .padding(bottom = FairTheme.spacing.paddingMedium),
            measurePolicy = LayoutPolicy,
            content = {
                Image(
                    painter = painterResource(FairTheme.images.logo),
                    contentDescription = null,
                    modifier = Modifier
                        .height(logoHeight)
                        .padding(top = FairTheme.dimensions.logoPaddingTop)
                )

                val msisdnStyle =
                    if (isDarkTheme) FairTheme.typography.msisdnDark else FairTheme.typography.msisdn
                val msisdnContentDesc =
                    stringResource(R.string.contract_selection_header_msisdn_content_desc, uiState.msisdn)

                Text(
                    text = uiState.msisdn,
                    modifier = Modifier
                        .alpha(transparency.value)
                        .padding(start = FairTheme.spacing.paddingSmall)
                        .wrapContentHeight(Alignment.Top)
                        .clip(RoundedCornerShape(FairTheme.dimensions.msisdnCornerRadius))
                        .background(
                            if (uiState.msisdn.isNotEmpty()) FairTheme.colors.msisdnBackground
                            else Color.Transparent
                        )
                        .padding(horizontal = FairTheme.spacing.paddingSmall)
                        .testTag("contract selection phone number")
                        .semantics {
                            // Screen readers read this formatted string with the number instead of
                            // the raw digits.
                            contentDescription = msisdnContentDesc
                        },
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = msisdnStyle.copy(
                        color = FairTheme.colors.msisdnText
                    )
                )

                val tariffStyle =
                    if (isDarkTheme) FairTheme.typography.tariffDark else FairTheme.typography.tariff
                val contractDescriptionContentDesc = stringResource(
                    R.string.contract_selection_header_contract_description_content_desc,
                    uiState.contractDescription
                )
                Text(
                    text = uiState.contractDescription,
                    modifier = Modifier
                        .alpha(transparency.value)
                        .testTag("contract selection tariff")
                        .padding(start = FairTheme.dimensions.tariffPaddingStart)
                        .wrapContentHeight(Alignment.Top)
                        .semantics {
                            // As with the phone number, the spoken text wraps the description in a
                            // formatted string. In LayoutPolicy, a logo 48 high and a tariff
                            // baseline of 14 put the tariff at y = max(phone height 20, 48 − 14) =
                            // 34.
                            contentDescription = contractDescriptionContentDesc
                        },
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = tariffStyle.copy(
                        color = FairTheme.colors.tariffText
                    )
                )

                Icon(
                    painter = painterResource(id = R.drawable.ic_chevron_down_cropped),
                    contentDescription = stringResource(R.string.contract_selection_header_icon_content_desc),
                    modifier = Modifier
                        .testTag("contract selection button")
                        .padding(start = FairTheme.spacing.paddingSmall),
                    tint = if (uiState.contractDescription.isNotEmpty()) FairTheme.colors.tariffText else Color.Transparent
                )
            }
        )

        // The postbox sits below the row, outside LayoutPolicy, and uses a plain clickable instead
        // of the debounced one.
        Image(
            painter = painterResource(id = R.drawable.ic_postbox),
            contentDescription = stringResource(R.string.contract_selection_header_postbox_content_desc),
            modifier = Modifier
                .testTag("contract selection postbox")
                .height(FairTheme.spacing.iconSize)
                .padding(
                    start = FairTheme.spacing.paddingMedium,
                    bottom = FairTheme.spacing.paddingMedium
                )
                .focusRequester(postboxFocusRequester)
                .clickable {
                    // Only the postbox sends PostboxClicked; the row's clicks never reach it.
                    onEvent(ContractSelectionHeaderEvent.PostboxClicked)
                }
        )
    }
}
