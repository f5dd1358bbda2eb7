/*
 * Shows the data consumption card on a dashboard in two layers. The stateful overload reads the
 * screen's view model state, builds the event handler and the click action, and hands them with a
 * state to the stateless overload. The stateless overload draws the large or the small card inside
 * SkeletonLayout. Events reach the view model only in Nominal mode. In Selection mode, a locally
 * built state replaces the view model's state, but the same handlers are passed on.
 */
package de.talvovio.meincongstar.features.consumption.data

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.debounceClickable
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.SkeletonLayout
import de.talvovio.meincongstar.features.consumption.component.DataConsumptionCardLarge
import de.talvovio.meincongstar.features.consumption.component.DataConsumptionNavigateToDetailsIcon
import de.talvovio.penny.R

import obfuscated.ClickAction
import obfuscated.DataConsumptionCardData
import obfuscated.DataConsumptionPassConfig
import obfuscated.DataConsumptionEvent
import obfuscated.DataConsumptionPassState
import obfuscated.DataConsumptionState
import obfuscated.DataConsumptionViewModel
import obfuscated.DisplayOptions
import obfuscated.FairTheme
import obfuscated.FeatureFlags
import obfuscated.SelectionMode

import unnamed.DataConsumptionCardSmall

/**
 * State-driven Data consumption body.
 *
 * Renders the large or small card, depending on the component id of
 * [displayOptions], inside a skeleton layout.
 */
@Composable
fun DataConsumptionView(
    state: DataConsumptionState,
    displayOptions: DisplayOptions,
    onEvent: ((DataConsumptionEvent) -> Unit)? = null,
    onClick: ClickAction? = null
) {
    // SkeletonLayout gets the skeleton and content flags and the display options' modifier. The
    // card modifier adds padding and a debounced click; its label is looked up from the resource
    // only when a click action exists, and it is null otherwise.
    SkeletonLayout(state.showSkeleton, state.showContent, displayOptions.modifier) { modifier ->
        val cardModifier = modifier
            .padding(PaddingValues(FairTheme.dimensions.cardPadding))
            .debounceClickable(
                onClickLabel = onClick?.contentDescriptionRes?.let { stringResource(it) },
                onClick = onClick?.onClick
            )

        // Without an event handler the button falls back to the click action.
        val onClickButton: () -> Unit = {
            if (onEvent != null) onEvent(DataConsumptionEvent.OpenPasses)
            else onClick?.onClick?.invoke()
        }

        // Only the exact id "dataConsumptionLarge" selects the large card, and every other id
        // falls back to the small card. Only the large card receives onClickButton, so OpenPasses
        // can only be raised from the large card.
        when (displayOptions.componentId) {
            "dataConsumptionLarge" ->
                with(state.passState) {
                    // Inside with(state.passState), values and config resolve to the pass state's
                    // properties.
                    DataConsumptionCardLarge(
                        values,
                        config,
                        cardModifier,
                        "overview large",
                        onClick,
                        onClickButton
                    )
                }

            else ->
                with(state.passState) {
                    DataConsumptionCardSmall(
                        values,
                        config,
                        "overview small",
                        cardModifier,
                        onClick
                    )
                }
        }
    }
}

/**
 * Stateful overload; testTagSuffix is only passed to the details arrow icon.
 */
@Composable
fun DataConsumptionView(
    displayOptions: DisplayOptions,
    testTagSuffix: String
) {
    val screen = LocalScreen.current
    // collectAsState recomposes this overload on each uiState emission, including in Selection
    // mode, where the collected state is only used for showIcon.
    val viewModel by screen.viewModels<DataConsumptionViewModel>()
    val state by viewModel.uiState.collectAsState()

    // Only the nominal mode forwards events to the view model.
    val onEvent: ((DataConsumptionEvent) -> Unit)? =
        if (displayOptions.displayMode == SelectionMode.Nominal) viewModel::handleViewEvent else null

    // Use the click action of the display options if provided, otherwise show the
    // "navigate-to-details" arrow when the state asks for it.
    val onClick = displayOptions.onClick ?: if (state.showIcon) {
        // The arrow's click callback is remembered per onEvent. When onEvent is null, which is any
        // mode other than Nominal, tapping the arrow does nothing.
        val icon: @Composable () -> Unit = {
            DataConsumptionNavigateToDetailsIcon(
                testTagSuffix = testTagSuffix
            )
        }
        // The arguments are, in order, the icon, the content description resource and the click
        // callback.
        ClickAction(
            icon,
            R.string.data_consumption_arrow_content_description,
            remember(onEvent) { { onEvent?.invoke(DataConsumptionEvent.OpenDetails) } }
        )
    } else {
        null
    }

    // onClick has already been derived from the view model's showIcon, so the arrow appears in
    // this mode only if the live state asks for it, whatever showIcon the local state sets.
    if (displayOptions.displayMode == SelectionMode.Selection) {
        // Placeholder content shown in selection mode.
        val mockState = DataConsumptionState(
            DataConsumptionPassState(
                DataConsumptionCardData(
                    stringResource(R.string.data_consumption_title_data),
                    stringResource(R.string.dashboard_component_data_consumption_remaining_fake),
                    stringResource(R.string.dashboard_component_data_consumption_remaining_unit_fake),
                    0.6f,
                    stringResource(R.string.dashboard_component_data_consumption_initial_volume_fake),
                    stringResource(R.string.dashboard_component_data_consumption_remaining_time_fake)
                ),
                DataConsumptionPassConfig(
                    FairTheme.typography.valueText.copy(color = FairTheme.colors.textColor),
                    FairTheme.typography.unitText.copy(color = FairTheme.colors.textColor),
                    FeatureFlags.isEnabled(),
                    null,
                    true,
                    false,
                    false,
                    false
                )
            ),
            showContent = true,
            showSkeleton = false,
            showIcon = true
        )

        DataConsumptionView(
            state = mockState,
            displayOptions = displayOptions,
            onEvent = onEvent,
            onClick = onClick
        )
        // Returning here prevents the view model state from being drawn as a second card below the
        // local one.
        return
    }

    // In Nominal mode, events go to handleViewEvent; in any other non-Selection mode, onEvent is
    // null and the button falls back to the click action.
    DataConsumptionView(
        state = state,
        displayOptions = displayOptions,
        onEvent = onEvent,
        onClick = onClick
    )
}
