/*
 * Renders the telephony and SMS consumption detail content in Compose. Two entry points, one per
 * view model, collect that model's card data as state and pass it, with the model's onEvent
 * handler, into the shared TelephonySmsDetailView. They also tie loading to the lifecycle:
 * initialize on create and refresh on each resume. The shared view draws the detail card and a
 * secondary info text only once card data exists.
 */
package de.talvovio.meincongstar.features.consumption.balance

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import de.talvovio.meincongstar.core.ui.components.LifecycleEvent as LifecycleEventEffect
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.meincongstar.features.consumption.component.SmsTelephonyCardEvent
import de.talvovio.meincongstar.features.consumption.component.SmsTelephonyDetailCard
import de.talvovio.penny.R
import obfuscated.FairTheme
import obfuscated.SmsTelephonyCardData

@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun TelephonyDetailView(
    viewModel: TelephonyConsumptionDetailViewModel,
) {
    // Recomposes whenever the card data flow emits; a null value leaves only the empty container.
    val cardData by viewModel.cardData.collectAsState()
    TelephonySmsDetailView(cardData = cardData, onEvent = viewModel::onEvent)
    // Runs on every resume, so returning to the screen reloads the data, while initialize below is
    // bound to creation.
    LifecycleEventEffect(event = Lifecycle.Event.ON_RESUME) {
        viewModel.refresh()
    }
    LifecycleEventEffect(Lifecycle.Event.ON_CREATE) {
        viewModel.initialize()
    }
}

@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun SmsDetailView(
    viewModel: SmsConsumptionDetailViewModel,
) {
    val cardData by viewModel.cardData.collectAsState()
    TelephonySmsDetailView(cardData = cardData, onEvent = viewModel::onEvent)
    LifecycleEventEffect(event = Lifecycle.Event.ON_RESUME) {
        viewModel.refresh()
    }
    LifecycleEventEffect(Lifecycle.Event.ON_CREATE) {
        viewModel.initialize()
    }
}

/**
 * Both parameters default to null; without card data only the theme container is drawn, and a null
 * onEvent is handed on unchanged to the card.
 */
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun TelephonySmsDetailView(
    cardData: SmsTelephonyCardData? = null,
    onEvent: ((SmsTelephonyCardEvent) -> Unit)? = null
) {
    FairThemeContainer {
        if (cardData != null) {
            Column(Modifier.fillMaxWidth().padding(FairTheme.spacing.contentPadding)) {
                SmsTelephonyDetailCard(data = cardData, onEvent = onEvent)

                // Secondary-coloured info text under the card, spaced by the content padding; the
                // test tag lets UI tests find it.
                Text(
                    modifier = Modifier
                        .testTag("test tag usage info")
                        .padding(top = FairTheme.spacing.contentPadding),
                    text = stringResource(id = R.string.consumption_without_usage_info_text),
                    style = FairTheme.typography.body.copy(
                        color = FairTheme.colors.textSecondary,
                    ),
                )
            }
        }
    }
}
