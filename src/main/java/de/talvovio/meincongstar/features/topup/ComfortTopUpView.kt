/*
 * Builds the comfort top-up content in Compose as one scrollable column. The column holds payment
 * brand logos, a centred description, a bullet checklist read from a string array, a hint box and
 * a button that calls onNext. PaymentIcons lays out four fixed logos through PaymentIcon, which
 * gives every logo the same height. Each part carries a test tag so UI tests can find it.
 */
package de.talvovio.meincongstar.features.topup

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import de.talvovio.meincongstar.core.ui.components.BulletListItemView
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.ButtonIconAlignment
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.InfoBox
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.penny.R

import obfuscated.ButtonIconConfig
import obfuscated.FairTheme
import obfuscated.InfoBoxTestTags

/**
 * Everything is drawn inside FairThemeContainer, and all FairTheme spacing, colour and typography
 * values below are read within it.
 */
@Composable
fun ComfortTopUpView(onNext: () -> Unit) {
    FairThemeContainer {
        val dimens = FairTheme.spacing

        // verticalScroll comes before padding in the chain, so contentPadding sits inside the
        // scrolled content and scrolls with it. The column fills the screen and puts
        // sectionSpacing between its children.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(
                    rememberScrollState(),
                )
                .padding(dimens.contentPadding),
            verticalArrangement = Arrangement.spacedBy(dimens.sectionSpacing),
        ) {
            // The align modifier centres only this icon row within the column.
            PaymentIcons(
                modifier = Modifier.align(Alignment.CenterHorizontally),
            )

            Text(
                text = stringResource(R.string.comfort_topup_main_description),
                modifier = Modifier.testTag("top up comfort info"),
                color = FairTheme.colors.textPrimary,
                textAlign = TextAlign.Center,
                style = FairTheme.typography.body,
            )

            // The number of bullets follows the array resource. An empty array leaves an empty,
            // tagged column.
            val checklistItems = stringArrayResource(R.array.comfort_topup_checklist_items)

            Column(
                modifier = Modifier.testTag("top up comfort bullet points"),
                verticalArrangement = Arrangement.spacedBy(dimens.itemSpacing),
            ) {
                // Each item gets its zero-based position, so three items pass indices 0, 1 and 2
                // to BulletListItemView.
                checklistItems.forEachIndexed { index, item ->
                    val style = FairTheme.typography.bodySmall
                    BulletListItemView(
                        text = item,
                        index = index,
                        textStyle = style,
                    )
                }
            }

            // The hint box receives separate test tags for its image and its description.
            InfoBox(
                description = stringResource(R.string.comfort_topup_alphacomm_account_hint),
                testTags = InfoBoxTestTags(
                    testTagImage = "top up comfort hint icon",
                    testTagDescription = "top up comfort hint",
                ),
            )

            // onClick wraps onNext in a lambda that calls it on each click. The ButtonIconConfig
            // arguments are positional: the external-link drawable, END alignment, a null, the
            // icon test tag, and itemSpacing last.
            PrimaryButton(
                testTag = "top up comfort continue button",
                textId = R.string.comfort_topup_open_browser_button,
                onClick = { onNext() },
                iconConfig = ButtonIconConfig(
                    R.drawable.fair_external_link,
                    ButtonIconAlignment.END,
                    null,
                    "top up comfort external link icon",
                    FairTheme.spacing.itemSpacing,
                ),
            )
        }
    }
}

/**
 * Shows four logos in a fixed order: Mastercard, Visa, Klarna and PayPal. The caller's modifier
 * comes first, then the row's own test tag is added.
 */
@Composable
fun PaymentIcons(modifier: Modifier = Modifier) {
    // These test tags are matched as exact strings, spaces included, so editing them changes what
    // UI tests find.
    Row(
        modifier = modifier
            .testTag("top up comfort payment types "),
        horizontalArrangement = Arrangement.spacedBy(FairTheme.spacing.iconSpacing),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PaymentIcon(
            painter = painterResource(
                id = R.drawable.ic_pay_mastercard,
            ),
            contentDescription = stringResource(R.string.content_description_mastercard),
            modifier = Modifier.testTag("top up comfort payment type  MasterCard"),
        )

        PaymentIcon(
            painter = painterResource(
                id = R.drawable.ic_pay_visa,
            ),
            contentDescription = stringResource(R.string.content_description_visa),
            modifier = Modifier.testTag("top up comfort payment type  Visa"),
        )

        PaymentIcon(
            painter = painterResource(
                id = R.drawable.ic_pay_klarna,
            ),
            contentDescription = stringResource(R.string.content_description_klarna),
            modifier = Modifier.testTag("top up comfort payment type  Klarna"),
        )

        PaymentIcon(
            painter = painterResource(id = R.drawable.ic_pay_paypal),
            contentDescription = stringResource(R.string.content_description_paypal),
            modifier = Modifier.testTag("top up comfort payment type  PayPal"),
        )
    }
}

/**
 * contentDescription may be null, and null leaves the image without an accessibility description.
 */
@Composable
internal fun PaymentIcon(
    painter: Painter,
    contentDescription: String?,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied first, then a fixed 24dp height, so every logo in the row
    // has the same height.
    Image(
        painter = painter,
        contentDescription = contentDescription,
        modifier = modifier
            .height(24.dp),
    )
}
