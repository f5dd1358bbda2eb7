/*
 * Builds the Compose success screen shown after a SIM card booking: a close icon, a headline,
 * next-steps text, a primary button and a footer offering a tablet purchase. Every user action
 * becomes a BookSimCardSuccessViewEvent handed to one onEvent callback, and the ViewModel overload
 * binds that callback to handleEvent. The inner scrollable column writes its own root position
 * into remembered state, and that same state object is given to its CustomColumnArrangement.
 * Content and footer are the two children that arrangement places. Test tags on each interactive
 * or text element give UI tests stable lookup keys.
 */
package de.talvovio.meincongstar.features.simcard.book.success

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.talvovio.meincongstar.core.ui.MainTheme as ComposeMainTheme
import androidx.compose.material3.HorizontalDivider as Divider
import de.talvovio.meincongstar.core.ui.components.RoundedCornerHeadline
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.ButtonIconAlignment
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.SecondaryButton
import de.talvovio.penny.R
import obfuscated.ButtonIconConfig
import obfuscated.FairTheme
import obfuscated.horizontalScreenPadding

@Composable
fun BookSimCardSuccessView(viewModel: BookSimCardSuccessViewModel) {
    // Passes the method reference so the stateless overload below does all the layout and only
    // ever sees a plain lambda, never the ViewModel itself.
    BookSimCardSuccessView(onEvent = viewModel::handleEvent)
}

@Composable
fun BookSimCardSuccessView(onEvent: (BookSimCardSuccessViewEvent) -> Unit) {
    ComposeMainTheme {
        Column(
            modifier = Modifier
                .padding(horizontal = horizontalScreenPadding(), vertical = FairTheme.spacing.medium)
                .fillMaxSize()
        ) {
            // The close icon has no event of its own: it sends the same OnSuccessButtonClick as
            // the primary button, so both ways out of the screen run identical handling.
            Image(
                painter = painterResource(R.drawable.ic_close_white),
                contentDescription = "Schlie\u00dfen Icon",
                modifier = Modifier
                    .clickable { onEvent(BookSimCardSuccessViewEvent.OnSuccessButtonClick) }
                    .testTag("multi sim booking successful close icon")
            )
            // Root position of the scrollable content, read by its vertical arrangement
            val positionInRoot = remember { mutableStateOf(Offset.Zero) }
            // onGloballyPositioned sits before verticalScroll in the chain, so it reports where
            // the scroll viewport sits in the root rather than the shifted content. remember keeps
            // one arrangement instance bound to the same state holder across recompositions, so
            // later position updates reach it without building a new arrangement.
            Column(
                modifier = Modifier
                    .padding(bottom = 8.dp)
                    .fillMaxSize()
                    .onGloballyPositioned { coordinates ->
                        positionInRoot.value = coordinates.positionInRoot()
                    }
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = remember { CustomColumnArrangement(positionInRoot) },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Order matters here: the success content comes first and the tablet footer
                // second, and the arrangement positions them in that order.
                BookSimCardSuccessContentView(onEvent)
                BuyTabletFooterView(onEvent)
            }
        }
    }
}

@Composable
fun BookSimCardSuccessContentView(onEvent: (BookSimCardSuccessViewEvent) -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        RoundedCornerHeadline(
            Modifier.testTag("multi sim booking successful headline"),
            stringResource(R.string.book_multisim_success_title),
            MaterialTheme.typography.headlineMedium.copy(
                color = colorResource(R.color.headline_fg),
                textAlign = TextAlign.Center
            ),
            colorResource(R.color.headline_bg_3)
        )
        // The same medium spacing separates headline, title, body text and button, so changing
        // FairTheme.spacing.medium changes all gaps at once.
        Spacer(Modifier.height(FairTheme.spacing.medium))
        Text(
            text = stringResource(R.string.book_multisim_success_next_steps_title),
            modifier = Modifier.testTag("multi sim booking successful info title"),
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold)
        )
        Spacer(Modifier.height(FairTheme.spacing.medium))
        Text(
            text = stringResource(R.string.book_multisim_success_next_steps),
            modifier = Modifier.testTag("multi sim booking successful info text"),
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge
        )
        Spacer(Modifier.height(FairTheme.spacing.medium))
        // Arguments are positional: string resource for the label, then the test tag, then the
        // modifier; the trailing lambda is the click handler.
        PrimaryButton(
            R.string.book_multisim_success_to_sim_card_overview,
            "multi sim booking successful done button",
            Modifier.fillMaxWidth()
        ) {
            onEvent(BookSimCardSuccessViewEvent.OnSuccessButtonClick)
        }
    }
}

@Composable
fun BuyTabletFooterView(onEvent: (BookSimCardSuccessViewEvent) -> Unit) {
    // The Context is read here during composition because the click lambda below is not composable
    // and cannot read LocalContext itself; it travels inside the event.
    val context = LocalContext.current
    Column(
        modifier = Modifier.padding(bottom = 20.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(FairTheme.spacing.medium))
        Divider()
        // Top padding is 1.5 times the medium spacing and the button below uses 0.5 times, so with
        // a medium spacing of 16.dp the text gets 24.dp above it and the button 8.dp.
        Text(
            text = stringResource(R.string.book_multisim_success_buy_tablet_text),
            modifier = Modifier
                .padding(top = FairTheme.spacing.medium * 1.5f)
                .testTag("multi sim booking successful tablet info"),
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold)
        )
        // The icon is placed at the END of the label; the click sends OnBuyTabletClick carrying
        // the Context captured above, leaving what happens next to the event handler.
        SecondaryButton(
            Modifier.padding(top = FairTheme.spacing.medium * 0.5f),
            "multi sim booking successful device purchase button",
            stringResource(R.string.book_multisim_success_buy_tablet_button_text),
            iconConfig = ButtonIconConfig(icon = R.drawable.fair_external_link, alignment = ButtonIconAlignment.END)
        ) {
            onEvent(BookSimCardSuccessViewEvent.OnBuyTabletClick(context))
        }
    }
}
