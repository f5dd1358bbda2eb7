/*
 * Builds the top-up screen in Compose. The entry composable gets two view models from the current
 * LocalScreen and collects their state flows with lifecycle awareness. It then passes both states
 * and the top-up view model's event handler into a stateless content composable. The balance view
 * model is asked to refresh on every resume. The content shows an optional balance block, a
 * heading and one selection card per top-up entry, and all user actions travel back as TopUpEvent
 * values through the single onEvent callback.
 */
package de.talvovio.meincongstar.features.topup

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.runtime.getValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.LifecycleEvent
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.SelectionCard
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.meincongstar.features.consumption.balance.PrepaidBalanceView
import de.talvovio.penny.R
import obfuscated.ClickAction
import obfuscated.FairTheme
import obfuscated.PrepaidBalanceUiState

@Composable
fun TopUpView() {
    // Both view models are resolved from LocalScreen and read through .value at each use.
    val viewModel =
        LocalScreen.current.viewModels<TopUpViewModel>()
    val prepaidBalanceViewModel =
        LocalScreen.current.viewModels<TopUpPrepaidBalanceViewModel>()

    // Runs on each ON_RESUME, so the balance is reloaded whenever the screen comes back to the
    // foreground, not only when it is first shown.
    LifecycleEvent(Lifecycle.Event.ON_RESUME) {
        prepaidBalanceViewModel.value.triggerRefresh()
    }

    // Collection pauses while the lifecycle is below the library default of STARTED. The delegated
    // state recomposes this function whenever either flow emits.
    val uiState by viewModel.value.uiState.collectAsStateWithLifecycle()
    val topUpPrepaidBalanceState by prepaidBalanceViewModel.value.uiState.collectAsStateWithLifecycle()

    // Only the top-up view model receives events, and the balance view model is driven solely by
    // the refresh above.
    TopUpContent(uiState, topUpPrepaidBalanceState, viewModel.value::handleEvent)
}

/**
 * Draws its children top to bottom: a spacer, the balance block if one is present, the heading,
 * then the cards.
 */
@Composable
fun TopUpContent(
    uiState: TopUpUiState,
    prepaidBalanceUiState: PrepaidBalanceUiState?,
    onEvent: (TopUpEvent) -> Unit
) {
    FairThemeContainer {
        Box {
            ProgressLayout(progressState = uiState.progressState, onEvent = onEvent) {
                Column(
                    modifier = Modifier
                        .padding(horizontal = FairTheme.spacing.medium)
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                ) {
                    Spacer(modifier = Modifier.height(FairTheme.spacing.medium))

                    // A null balance state drops the balance view and its divider together, so the
                    // heading sits directly under the top spacer.
                    prepaidBalanceUiState?.let {
                        // Keyed on onEvent, so the same lambda instance is reused across
                        // recompositions until a different callback is passed in.
                        val onClick = remember(onEvent) {
                            { onEvent(TopUpEvent.OnConnectionDataIconClick) }
                        }
                        // When the flag is false, null is passed as the click action, and no arrow
                        // icon or click handler reaches PrepaidBalanceView.
                        val clickArrow = if (uiState.isConnectionDataButtonVisible) {
                            // Resolved here and captured by the icon lambda. The same resource id
                            // also goes to ClickAction as contentDescriptionRes.
                            val clickContentDescription =
                                stringResource(R.string.topup_prepaid_card_arrow_content_description)
                            ClickAction(
                                icon = { onClickPrepaidBalanceCard(clickContentDescription) },
                                contentDescriptionRes = R.string.topup_prepaid_card_arrow_content_description,
                                onClick = onClick,
                            )
                        } else {
                            null
                        }

                        PrepaidBalanceView(
                            false,
                            uiState = prepaidBalanceUiState,
                            onClick = clickArrow,
                            onClickButton = {}
                        )
                        Divider(
                            modifier = Modifier.padding(vertical = FairTheme.spacing.large),
                            color = FairTheme.colors.divider
                        )
                    }

                    // The test tag lets UI tests find the heading.
                    Text(
                        modifier = Modifier.testTag("top up section"),
                        text = stringResource(R.string.top_up_choose_method),
                        style = FairTheme.typography.title.copy(color = FairTheme.colors.text)
                    )

                    Spacer(modifier = Modifier.height(FairTheme.spacing.small))

                    // Cards keep the list order. An empty list leaves only the heading, and each
                    // card sends its own event when tapped.
                    uiState.topUpCards.forEach { card ->
                        SelectionCard(
                            title = card.title,
                            text = AnnotatedString(card.text),
                            testTags = card.testTags,
                            modifier = Modifier
                                .padding(bottom = FairTheme.spacing.small),
                            onClick = { onEvent(card.event) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * The Image itself has no content description. Its semantics block supplies the label and the
 * Button role, so accessibility services announce the arrow as a labelled button. mergeDescendants
 * is false, so these semantics are not merged with any child nodes.
 */
@Composable
private fun onClickPrepaidBalanceCard(clickContentDescription: String) {
    Image(
        painter = painterResource(id = R.drawable.ic_fair_arrow_right),
        contentDescription = null,
        modifier = Modifier
            .size(FairTheme.spacing.medium)
            .testTag("prepaid balance card icon")
            .semantics(mergeDescendants = false) {
                role = Role.Button
                contentDescription = clickContentDescription
            },
        colorFilter = ColorFilter.tint(FairTheme.colors.iconTint),
    )
}
