/*
 * Renders the prepaid balance card and picks its data by display mode. Selection mode builds a
 * fixed sample state, other modes collect the view model's state, and only Nominal mode forwards
 * events and reads the skeleton flag. The inner overload then makes the container clickable when
 * an action has a handler and wraps the card in SkeletonLayout.
 */
package de.talvovio.meincongstar.features.consumption.balance

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.debounceClickable
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.SkeletonLayout
import de.talvovio.meincongstar.features.consumption.component.ConsumptionState
import de.talvovio.meincongstar.features.consumption.component.PrepaidBalanceCard
import de.talvovio.meincongstar.features.consumption.component.PrepaidBalanceEvent
import de.talvovio.penny.R
import obfuscated.ClickAction
import obfuscated.FairTheme
import obfuscated.DisplayOptions
import obfuscated.PrepaidBalanceUiState
import obfuscated.SelectionMode

/**
 * The prepaid balance view.
 */
@Composable
fun PrepaidBalanceView(displayOptions: DisplayOptions) {
    // The cast throws ClassCastException if the current screen is not a BaseScreen, because the
    // view model is obtained from it.
    val currentScreen = LocalScreen.current as BaseScreen
    val viewModel by currentScreen.viewModels<PrepaidBalanceViewModel>()
    // This is null outside Nominal mode, so card and top-up taps never reach the view model there.
    val onEvent: ((PrepaidBalanceEvent) -> Unit)? =
        if (displayOptions.displayMode == SelectionMode.Nominal) {
            viewModel::handleViewEvent
        } else {
            null
        }

    // The selection mode shows fixed sample data instead of the real balance
    val uiState = if (displayOptions.displayMode == SelectionMode.Selection) {
        PrepaidBalanceUiState(
            isLoading = true,
            consumptionState = ConsumptionState.Success(
                recurringPrice = "20",
                recurringPriceFraction = "43",
                lowBalance = false,
                isTopUpButtonVisible = true,
                lastUpdated = stringResource(
                    R.string.dashboard_component_prepaid_balance_last_updated_fake
                ),
                hint = null
            )
        )
    } else {
        viewModel.uiState.collectAsStateWithLifecycle().value
    }

    val startIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
    }
    // A caller-supplied action overrides the default. The default arrow action exists only for a
    // Success state and sends ConnectionData, which does nothing when onEvent is null.
    val onClick = displayOptions.onClick ?: when (uiState.consumptionState) {
        is ConsumptionState.Success -> {
            ClickAction(startIcon, R.string.prepaid_balance_arrow_content_description) {
                onEvent?.invoke(PrepaidBalanceEvent.ConnectionData)
            }
        }
        else -> null
    }

    val showSkeleton = if (displayOptions.displayMode == SelectionMode.Nominal) {
        viewModel.skeletonState.collectAsStateWithLifecycle().value
    } else {
        false
    }

    PrepaidBalanceView(showSkeleton, uiState, displayOptions.modifier, onClick) {
        // A non-null onEvent returns Unit, so the elvis fallback runs only when onEvent is null.
        // In Selection mode, for example, the caller's click handler, if any, handles top-up.
        onEvent?.invoke(PrepaidBalanceEvent.TopUp) ?: displayOptions.onClick?.onClick?.invoke()
    }
}

@Composable
fun PrepaidBalanceView(
    showSkeleton: Boolean,
    uiState: PrepaidBalanceUiState?,
    modifier: Modifier = Modifier,
    onClick: ClickAction? = null,
    onClickButton: () -> Unit
) {
    val icon = onClick?.icon
    // Without a handler the modifier is used unchanged. Otherwise it is clipped to the card shape
    // before debounceClickable is added.
    val containerModifier = onClick?.onClick?.let {
        modifier.clip(RoundedCornerShape(FairTheme.shapes.card)).debounceClickable(
            onClickLabel = onClick.contentDescriptionRes?.let { res -> stringResource(res) },
            onClick = { it() }
        )
    } ?: modifier
    // This is true only when the state and its consumptionState exist and the flag is set. The
    // Selection sample sets it, so that preview is shown as loading.
    val isLoading = uiState?.consumptionState != null && uiState.isLoading
    SkeletonLayout(
        showSkeleton,
        isLoading,
        containerModifier,
        skeletonSize
    ) { contentModifier ->
        if (uiState != null) {
            // The card receives only the action's icon, and taps go through the container. A null
            // uiState leaves the SkeletonLayout content empty.
            PrepaidBalanceCard(
                uiState = uiState,
                modifier = contentModifier,
                onClick = icon,
                onClickTopUp = { onClickButton() }
            )
        }
    }

}

val skeletonSize = 128.dp
