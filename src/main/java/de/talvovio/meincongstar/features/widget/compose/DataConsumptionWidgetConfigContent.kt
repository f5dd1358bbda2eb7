/*
 * Renders the widget configuration screen as one scrolling column: an optional contract picker,
 * three colour rows for background, text and used-volume bar, and a finish button. Every
 * persistent choice leaves through onEvent as a DataConsumptionWidgetConfigurationEvent and comes
 * back only through uiState, so the screen keeps no selection of its own. Three remembered states
 * are shared: the colour rows write them on click, and the single colour picker dialog at the end
 * of the column reads them. A row click sends PickColor first and then opens the dialog. The
 * colour chosen there is sent as SetCurrentColorClick, which carries only the colour, so which
 * target it applies to rests on the PickColor sent before it.
 */
package de.talvovio.meincongstar.features.widget.compose

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.core.ui.MainTheme
import de.talvovio.meincongstar.core.ui.noteText
import de.talvovio.meincongstar.core.ui.components.DropDown
import de.talvovio.meincongstar.core.ui.components.SpacerColumn
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.features.widget.DataConsumptionWidgetConfigViewModel.ColorToPick
import de.talvovio.meincongstar.core.network.mars.contracts.ContractSummaryDto as Contract
import obfuscated.DataConsumptionWidgetConfigUiState
import obfuscated.FairTheme as ThemeAccessors
import de.talvovio.penny.R

@Composable
fun DataConsumptionWidgetConfigContent(
    uiState: DataConsumptionWidgetConfigUiState,
    onEvent: (DataConsumptionWidgetConfigurationEvent) -> Unit
) {
    // One dialog serves all three colour rows, and these states hold whether it is open, its title
    // and the colour it starts on. They begin closed, with an empty title and Color.Unspecified,
    // until the first row click fills them.
    val openColorPickerDialog = remember { mutableStateOf(false) }
    val colorPickerDialogTitle = remember { mutableStateOf("") }
    val currentColor = remember { mutableStateOf(Color.Unspecified) }

    val paddingLeftRight = dimensionResource(id = R.dimen.default_horizontal_margin)
    val paddingBottom = dimensionResource(id = R.dimen.default_vertical_one_and_a_half_margin)
    val scrollState = rememberScrollState()

    val backgroundColorLabel = stringResource(R.string.data_consumption_widget_config_background_color_label)
    val fontColorLabel = stringResource(R.string.data_consumption_widget_config_font_color_label)
    val barColorLabel = stringResource(R.string.data_consumption_widget_config_bar_color_label)

    // Each colour falls back to a theme resource when uiState holds null, so an unconfigured
    // widget is previewed with app defaults. For example, a null backgroundColor gives
    // R.color.background, while a stored value is wrapped in Color unchanged.
    val backgroundColor = uiState.backgroundColor?.let { Color(it) } ?: colorResource(id = R.color.background)
    val textColor = uiState.textColor?.let { Color(it) } ?: colorResource(id = R.color.on_background)
    val usedVolumeColor = uiState.usedVolumeColor?.let { Color(it) } ?: colorResource(id = R.color.talvovio_consumption_used)

    MainTheme {
            Surface(
                color = ThemeAccessors.colors.background
            ) {
                Column(
                    modifier = Modifier
                        .testTag("data consumption widget config content")
                        .verticalScroll(scrollState)
                        .padding(
                            start = paddingLeftRight,
                            top = dimensionResource(R.dimen.default_horizontal_double_margin),
                            end = paddingLeftRight
                        )
                        .fillMaxSize()
                ) {
                    // The contract headline, description and drop-down are left out entirely when
                    // the list is empty, and the colour section then starts at the top.
                    if (uiState.contracts.isNotEmpty()) {
                        Text(
                            modifier = Modifier.testTag("data consumption widget contract selection headline"),
                            text = stringResource(id = R.string.data_consumption_widget_config_msisdn_title),
                            color = ThemeAccessors.colors.onBackground,
                            style = ThemeAccessors.typography.headline
                        )
                        SpacerColumn(height = dimensionResource(R.dimen.default_vertical_half_margin))
                        Text(
                            modifier = Modifier.testTag("data consumption widget contract selection infotext"),
                            text = stringResource(id = R.string.data_consumption_widget_config_msisdn_description),
                            color = ThemeAccessors.colors.onBackground,
                            style = ThemeAccessors.typography.body
                        )
                        SpacerColumn(height = dimensionResource(R.dimen.default_vertical_half_margin))
                        // A selection sends SelectContractClick carrying the Contract object
                        // itself, not its display name or its position.
                        ContractDropDown(
                            uiState.contracts, uiState.selectedContract,
                            onItemClick = {
                                onEvent(DataConsumptionWidgetConfigurationEvent.SelectContractClick(it))
                            })
                        SpacerColumn(height = paddingBottom)
                    }

                    Text(
                        modifier = Modifier.testTag("data consumption widget color selection headline"),
                        text = stringResource(id = R.string.data_consumption_widget_config_color_title),
                        color = ThemeAccessors.colors.onBackground,
                        style = ThemeAccessors.typography.headline
                    )
                    SpacerColumn(height = dimensionResource(R.dimen.default_vertical_half_margin))

                    Text(
                        modifier = Modifier.testTag("data consumption widget color selection infotext"),
                        text = stringResource(id = R.string.data_consumption_widget_config_color_description),
                        color = ThemeAccessors.colors.onBackground,
                        style = ThemeAccessors.typography.body
                    )
                    SpacerColumn(height = paddingBottom)

                    // currentColor takes the resolved colour, including the resource fallback, so
                    // the dialog opens on the same colour the row swatch shows.
                    ColorSelectionRow(
                        color = backgroundColor,
                        text = backgroundColorLabel,
                        testTag = "backgroundColor",
                        onClick = {
                            onEvent(DataConsumptionWidgetConfigurationEvent.PickColor(ColorToPick.BACKGROUND))
                            colorPickerDialogTitle.value = backgroundColorLabel
                            currentColor.value = backgroundColor
                            openColorPickerDialog.value = true
                        })
                    SpacerColumn(height = paddingBottom)
                    ColorSelectionRow(
                        color = textColor,
                        text = fontColorLabel,
                        testTag = "textColor",
                        onClick = {
                            onEvent(DataConsumptionWidgetConfigurationEvent.PickColor(ColorToPick.TEXT))
                            colorPickerDialogTitle.value = fontColorLabel
                            currentColor.value = textColor
                            openColorPickerDialog.value = true
                        })
                    SpacerColumn(height = paddingBottom)

                    // used volume bar is only supported from Android 12 onwards.
                    val usedVolumeModifier =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Modifier else Modifier.alpha(0.5f)
                    // Below API 31 (VERSION_CODES.S, Android 12), the modifier built above draws
                    // this row at half opacity, and the click guard turns a tap into a no-op. The
                    // row stays visible but cannot open the dialog. Because the modifier is
                    // applied to the Row, the label and the swatch are dimmed together.
                    ColorSelectionRow(
                        modifier = usedVolumeModifier.testTag("data consumption widget usedVolumeColor"),
                        color = usedVolumeColor,
                        text = barColorLabel,
                        testTag = "usedVolumeColor",
                        onClick = {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                onEvent(DataConsumptionWidgetConfigurationEvent.PickColor(ColorToPick.USED_VOLUME))
                                colorPickerDialogTitle.value = barColorLabel
                                currentColor.value = usedVolumeColor
                                openColorPickerDialog.value = true
                            }
                        })
                    // This note appears only on the same older versions, directly under the dimmed
                    // row, to explain why the row does not react.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        Text(
                            modifier = Modifier
                                .alpha(0.5f)
                                .background(ThemeAccessors.colors.background)
                                .testTag("data consumption widget not supported text"),
                            text = stringResource(id = R.string.data_consumption_widget_config_bar_color_label_not_supported),
                            color = ThemeAccessors.colors.onBackground,
                            style = ThemeAccessors.typography.noteText
                        )
                    }
                    SpacerColumn(height = dimensionResource(R.dimen.default_vertical_one_and_a_half_margin))

                    // The button only sends ApplyClick, and whatever follows is up to the handler
                    // of that event.
                    PrimaryButton(
                        textId = R.string.data_consumption_widget_finish_config,
                        testTag = "data consumption widget finish config button",
                        modifier = Modifier.fillMaxWidth(),
                        onClick = {
                            onEvent(DataConsumptionWidgetConfigurationEvent.ApplyClick)
                        }
                    )

                    // The open flag is passed as the MutableState itself rather than its value, so
                    // the dialog side can both read it and change it. The title and colour are
                    // passed as plain values and are re-read on each recomposition after a row
                    // click changes them.
                    showColorPickerDialog(
                        currentColor = currentColor.value,
                        backgroundColor = colorResource(R.color.widget_config_color_picker_background),
                        openDialog = openColorPickerDialog,
                        title = colorPickerDialogTitle.value,
                        onButtonClick = { colorInt ->
                            onEvent(DataConsumptionWidgetConfigurationEvent.SetCurrentColorClick(colorInt))
                        })
                }
            }
        }
    }

/**
 * Places a label at the start and a SelectedColorBox at the end, pushed apart across the full
 * width by SpaceBetween. The caller's modifier is applied before fillMaxWidth, so an alpha passed
 * in dims both parts. testTag is used twice: with a prefix, as "selected color box label <tag>",
 * for the label, and unchanged for SelectedColorBox.
 */
@Composable
fun ColorSelectionRow(modifier: Modifier = Modifier, color: androidx.compose.ui.graphics.Color, text: String, onClick: () -> Unit, testTag: String) {
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(modifier = Modifier
            .background(ThemeAccessors.colors.background)
            .testTag("selected color box label $testTag"),
            text = text, color = ThemeAccessors.colors.onBackground,
            style = ThemeAccessors.typography.body)
        SelectedColorBox(color, ThemeAccessors.colors.onBackground, onClick = onClick, testTag)
    }
}

/**
 * Shows contracts by displayName and maps the position reported by DropDown back into items. That
 * position must therefore index the same list order that was passed in, which also keeps contracts
 * with equal names apart. When no contract is selected, the placeholder string resource is shown
 * instead.
 */
@Composable
fun ContractDropDown(items: List<Contract>, selectedItem: Contract?, onItemClick: (Contract) -> Unit) {
    DropDown(
        items = items.map { it.displayName },
        preSelectedItem = selectedItem?.displayName ?: stringResource(id = R.string.data_consumption_widget_config_please_select_contract),
        onItemClick = { positionOfItem ->
            onItemClick.invoke(items[positionOfItem])
        })
}
