/*
 * Renders a settings screen where the user toggles consent for connection data and, while consent
 * is on, a second switch for the short display format. The stateless overload draws everything
 * from a ConnectionDataConfigUiState and reports every interaction as a ConnectionDataConfigEvent.
 * The parameterless overload connects that view to ConnectionDataConfigViewModel. Both switches
 * emit the same OnConfigureConnectionDataClick event carrying both flags, so each switch resends
 * the other's current value unchanged. SwitchSection supplies the shared card-with-switch row used
 * by both sections.
 */
package de.talvovio.meincongstar.features.connectiondata.config

import android.annotation.SuppressLint
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import androidx.compose.material.Switch
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.BaseCard
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.InfoBox
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.penny.R
import obfuscated.ConnectionDataConfigUiState
import obfuscated.InfoBoxTestTags
import obfuscated.FairTheme

/**
 * Stateless screen content: it holds no state of its own, so every change must go through onEvent
 * and come back as a new uiState before anything on screen moves.
 */
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun ConnectionDataConfigView(
    uiState: ConnectionDataConfigUiState,
    onEvent: (ConnectionDataConfigEvent) -> Unit
) {

    // Intercepts the system back gesture and turns it into a NavigateUp event, so the event
    // handler, not the default back dispatch, decides where to go.
    BackHandler {
        onEvent(ConnectionDataConfigEvent.NavigateUp)
    }

    FairThemeContainer {

        // Hands uiState.dialog to ProgressLayout as its progress state and forwards onEvent to it,
        // so that layer can raise the same screen events.
        ProgressLayout(
            progressState = uiState.dialog,
            onEvent = onEvent
        ) {
            // Scrolls vertically so that both sections stay reachable when together they are
            // taller than the screen.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
            ) {

                // Sends the new consent value together with the unchanged short-format flag; for
                // example, turning consent off while the short format is on sends (false, true).
                ConnectionDataSection(
                    isActive = uiState.isConnectionDataActive,
                    modifier = Modifier.padding(bottom = FairTheme.spacing.sectionSpacing),
                    onCheckedChange = {
                        onEvent(ConnectionDataConfigEvent.OnConfigureConnectionDataClick(it, uiState.isShortConnectionDataFormatActive))
                    }
                )

                // Shows the format section only while consent is active, fading it in and out as
                // isConnectionDataActive changes.
                AnimatedVisibility(
                    visible = uiState.isConnectionDataActive,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    // The second event argument is the new switch value, so turning the short
                    // format off sends (true, false).
                    ShortFormatSection(
                        useShortFormat = uiState.isShortConnectionDataFormatActive,
                        modifier = Modifier.padding(bottom = FairTheme.spacing.contentPadding),
                        // only shown while consent is given, so consent is sent as granted
                        onCheckedChange = { onEvent(ConnectionDataConfigEvent.OnConfigureConnectionDataClick(true, it)) }
                    )
                }
            }
        }
    }
}

/**
 * Obtains the view model through LocalScreen.current.viewModels and collects uiState with
 * lifecycle awareness, so collection pauses while the screen is below the started state, then
 * delegates to the stateless overload.
 */
@Composable
fun ConnectionDataConfigView() {
    val viewModel by LocalScreen.current.viewModels<ConnectionDataConfigViewModel>()
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    ConnectionDataConfigView(
        uiState = uiState,
        onEvent = viewModel::onEvent
    )
}

/**
 * Shared card row: the label takes all remaining width via weight(1F), so long text wraps and the
 * switch stays at the end. Callers pass separate test tags for the label and the switch.
 */
@Composable
fun SwitchSection(
    text: String,
    isActive: Boolean,
    testTagText: String,
    testTagSwitch: String,
    onCheckedChange: (Boolean) -> Unit
) {
    val spacing = FairTheme.spacing

    // The outer padding separates the card from its surroundings, while the inner padding uses
    // itemSpacing horizontally and cardPadding vertically.
    BaseCard(
        modifier = Modifier.padding(spacing.contentPadding),
        padding = PaddingValues(
            start = spacing.itemSpacing,
            top = spacing.cardPadding,
            end = spacing.itemSpacing,
            bottom = spacing.cardPadding
        )
    ) {

        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {

            Text(
                text = text,
                style = FairTheme.typography.body.copy(color = FairTheme.colors.textPrimary),
                modifier = Modifier
                    .weight(1F)
                    .testTag(testTagText),
            )

            // The switch is controlled: checked always mirrors isActive. Tapping it only reports
            // the requested value, and it flips on screen only once the caller supplies that value
            // back.
            Switch(
                checked = isActive,
                onCheckedChange = { onCheckedChange(it) },
                modifier = Modifier
                    .padding(start = FairTheme.spacing.itemSpacing)
                    .testTag(testTagSwitch)
            )
        }
    }
}

/**
 * Consent block, in order: headline, consent switch, a non-commercial usage note, and a legal
 * InfoBox on the emphasised background colour. All test tags are fixed strings.
 */
@Composable
fun ConnectionDataSection(
    isActive: Boolean,
    modifier: Modifier = Modifier,
    onCheckedChange: (Boolean) -> Unit
) {
    val spacing = FairTheme.spacing

    Column(
        modifier = modifier
    ) {

        Text(
            text = stringResource(R.string.connection_data_title),
            style = FairTheme.typography.headline.copy(color = FairTheme.colors.titleText),
            modifier = Modifier
                .padding(start = spacing.contentPadding, top = spacing.itemSpacing, end = spacing.contentPadding)
                .testTag("header connection data section")
        )

        SwitchSection(
            text = stringResource(R.string.connection_data_info_agree),
            isActive = isActive,
            testTagText = "connection data switch text",
            testTagSwitch = "connection data switch value",
            onCheckedChange = { onCheckedChange(it) }
        )

        Text(
            text = stringResource(R.string.connection_data_info_non_commercial_usage),
            style = FairTheme.typography.body.copy(color = FairTheme.colors.textPrimary),
            modifier = Modifier
                .padding(horizontal = spacing.contentPadding)
                .testTag("connection data private usage info")
        )

        InfoBox(
            description = stringResource(R.string.connection_data_info_legal),
            testTags = InfoBoxTestTags(
                testTagImage = "connection data hint image",
                testTagDescription = "connection data hint text"
            ),
            modifier = Modifier.padding(
                start = spacing.contentPadding,
                top = spacing.itemSpacing,
                end = spacing.contentPadding
            ),
            backgroundColor = FairTheme.colors.backgroundEmphasis
        )
    }
}

/**
 * The format switch shows useShortFormat directly, with no inversion, so checked means the
 * short-format flag is true.
 */
@Composable
fun ShortFormatSection(
    useShortFormat: Boolean,
    modifier: Modifier = Modifier,
    onCheckedChange: (Boolean) -> Unit
) {
    val spacing = FairTheme.spacing

    Column(
        modifier = modifier
    ) {
        Text(
            text = stringResource(id = R.string.connection_data_display_format_title),
            style = FairTheme.typography.headline.copy(color = FairTheme.colors.titleText),
            modifier = Modifier
                .padding(start = spacing.contentPadding, top = spacing.itemSpacing, end = spacing.contentPadding)
                .testTag("header use short format section")
        )

        SwitchSection(
            text = stringResource(id = R.string.connection_data_show_complete_number_label),
            isActive = useShortFormat,
            testTagText = "use short format switch text",
            testTagSwitch = "use short format switch value",
            onCheckedChange = { onCheckedChange(it) }
        )

        // Unlike the consent section's InfoBox, this one sets an explicit info icon and leaves the
        // background at InfoBox's default.
        InfoBox(
            description = stringResource(id = R.string.connection_data_show_complete_number_info),
            testTags = InfoBoxTestTags(
                testTagImage = "use short format hint image",
                testTagDescription = "use short format hint text"
            ),
            modifier = Modifier.padding(horizontal = spacing.contentPadding),
            imageResourceId = R.drawable.fair_info_circle_outlined
        )
    }
}
