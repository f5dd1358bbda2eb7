/*
 * Shows the screen for a user who has no contracts: a headline, an explanation and two stacked
 * buttons. Neither button navigates itself; each one hands a fixed event to the caller's onEvent.
 * The view model's handleEvent turns Postbox into NextAction.Back and Logout into a logout call
 * followed by NextAction.Dismiss.
 */
package de.talvovio.meincongstar.features.contractselection

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.talvovio.meincongstar.core.ui.MainTheme
import de.talvovio.meincongstar.core.ui.subtitleTextStyle
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.SecondaryButton
import de.talvovio.penny.R

/**
 * The caller supplies onEvent, usually NoContractsViewModel.handleEvent, so this screen holds no
 * state of its own.
 */
@Composable
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
fun NoContractsView(
    onEvent: (NoContractsViewModel.Event) -> Unit
) {
    MainTheme {
        // The content lambda never reads the Scaffold's inner padding, which the lint suppression
        // above allows, so the Column's own margins are the only spacing.
        Scaffold {
            val horizontalMargin = dimensionResource(id = R.dimen.default_horizontal_margin)
            // verticalMargin pads the whole Column and also sets the gap between the two buttons
            // further down.
            val verticalMargin = dimensionResource(id = R.dimen.default_vertical_margin)
            Column(
                modifier = Modifier.padding(horizontal = horizontalMargin, vertical = verticalMargin)
            ) {
                // The test tags on these texts and buttons let UI tests find each element without
                // relying on localized strings.
                Text(
                    text = stringResource(R.string.postbox_info_no_contracts_title),
                    modifier = Modifier.testTag("no contracts view headline"),
                    style = MaterialTheme.typography.h6
                )
                Text(
                    text = stringResource(R.string.postbox_info_no_contracts_explanation),
                    style = MaterialTheme.typography.subtitleTextStyle(),
                    modifier = Modifier
                        .padding(top = 40.dp, bottom = 30.dp)
                        .testTag("no contracts view explanation")
                )
                // The buttons sit in their own full-width Column so they are centered
                // horizontally, apart from the texts above them.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The view model answers Postbox by setting its state to NextAction.Back
                    // straight away.
                    PrimaryButton(
                        R.string.go_to_postbox,
                        testTag = "no contracts view postbox button",
                        modifier = Modifier.fillMaxWidth(),
                        onClick = {
                            onEvent(NoContractsViewModel.Event.Postbox)
                        },
                    )
                    // Logout leads to NextAction.Dismiss only after authRepository.logoutUser()
                    // returns inside the view model's coroutine.
                    SecondaryButton(
                        modifier = Modifier.padding(top = verticalMargin),
                        testTag = "no contracts view cancel button",
                        text = stringResource(R.string.logout),
                        onClick = {
                            onEvent(NoContractsViewModel.Event.Logout)
                        }
                    )
                }
            }
        }
    }
}
