/*
 * Shows the confirmation screen after a product change: a success image, a headline, two
 * descriptions taken from state, a numbered list of next steps and one button. The first overload
 * fetches the screen's view model from LocalScreen, collects its uiState and hands it to the
 * second overload with the view model's event handler. The second overload reads nothing but its
 * two parameters, so it can be driven with any state and callback. Its only output is the single
 * OnButtonClick event sent from the button, which the view model answers by popping the back
 * stack.
 */
package de.talvovio.meincongstar.features.productchange.orderstatus

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.material.Text
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.BulletListItemView
import androidx.compose.material.Divider
import de.talvovio.meincongstar.core.ui.components.SpacerColumn
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButtonSize
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.BaseCard
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.meincongstar.core.util.html.Html
import de.talvovio.penny.R
import androidx.compose.foundation.shape.RoundedCornerShape as cornerShape
import androidx.compose.ui.unit.dp
import obfuscated.FairTheme as FairThemeStyles

/**
 * Stateful entry point: it connects the view model to the stateless layout below and holds no
 * state of its own.
 */
@Composable
fun ProductChangeOrderStatusView() {
    val screen = LocalScreen.current
    // The view model comes through the screen's viewModels() delegate, so it belongs to the
    // current screen and not to this composable.
    val viewModel: ProductChangeOrderStatusViewModel by screen.viewModels()
    // collectAsState turns the view model's state flow into Compose state, so each new
    // ProductChangeOrderStatusUiState causes a recomposition.
    val uiState by viewModel.uiState.collectAsState()
    ProductChangeOrderStatusView(
        uiState = uiState,
        onEvent = viewModel::handleViewEvent
    )
}

/**
 * Stateless layout: everything it shows comes from uiState or resources, and user input leaves
 * only through onEvent.
 */
@Composable
fun ProductChangeOrderStatusView(
    uiState: ProductChangeOrderStatusUiState,
    onEvent: (ProductChangeOrderStatusViewEvent) -> Unit
) {
    // Spacing, typography and colors are read from the theme here once and reused for every child
    // below.
    val spacing = FairThemeStyles.spacing
    val typography = FairThemeStyles.typography
    val colors = FairThemeStyles.colors

    FairThemeContainer {
        // The vertical scroll lets the card scroll when its content is taller than the screen, and
        // rememberScrollState keeps the scroll position across recompositions.
        Box(
            Modifier
                .background(colors.background)
                .verticalScroll(rememberScrollState()),
            contentAlignment = Alignment.TopCenter,
        ) {
            BaseCard(
                modifier = Modifier.padding(spacing.itemSpacing),
                shape = cornerShape(FairThemeStyles.shapes.card)
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    SpacerColumn(spacing.sectionSpacing)

                    // The height is set before the padding, so the padding is taken out of the
                    // 120dp. With 16dp at the top and 16dp at the bottom, 88dp is left to draw the
                    // image.
                    Image(
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("product change order status icon")
                            .height(120.dp)
                            .padding(
                                horizontal = spacing.contentPadding,
                                vertical = 16.dp
                            ),
                        painter = painterResource(id = R.drawable.img_product_change_success),
                        contentDescription = stringResource(R.string.product_change_order_status_success_icon)
                    )

                    SpacerColumn(spacing.itemSpacing)

                    Text(
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("product change order status headline"),
                        text = stringResource(R.string.product_change_order_status_title),
                        style = typography.headline.copy(color = colors.textPrimary),
                        textAlign = TextAlign.Center
                    )

                    SpacerColumn(spacing.itemSpacing)

                    // numberDescription is either the formatted text with the old and new number
                    // or the fallback text. The view model decides which, so this view never
                    // checks for missing data.
                    Html(
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("product change order status number description"),
                        text = uiState.numberDescription,
                        style = typography.body.copy(color = colors.text),
                        textAlign = TextAlign.Center
                    )

                    SpacerColumn(spacing.sectionSpacing)

                    // tariffDescription is always formatted from the successor contract's tariff
                    // name in the view model, even if that name is missing.
                    Html(
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("product change order status tariff description"),
                        text = uiState.tariffDescription,
                        style = typography.body.copy(color = colors.text),
                        textAlign = TextAlign.Center
                    )

                    SpacerColumn(spacing.sectionSpacing)

                    Divider(color = colors.divider)

                    SpacerColumn(spacing.sectionSpacing)

                    // This title has no fillMaxWidth, so the parent column's CenterHorizontally
                    // alignment centers it and TextAlign has no visible effect on a single line.
                    Text(
                        modifier = Modifier.testTag("product change order status next step title"),
                        text = stringResource(R.string.product_change_order_status_next_steps_title),
                        style = typography.subtitle.copy(color = colors.text),
                        textAlign = TextAlign.Center
                    )

                    SpacerColumn(spacing.itemSpacing)

                    Column(
                        modifier = Modifier.padding(horizontal = spacing.contentPadding),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The index is passed to each bullet, so the three steps from the view
                        // model get indices 0, 1 and 2. A spacer follows every item, including the
                        // last one. Together with the spacer below, that leaves two item spacings
                        // under the final bullet.
                        uiState.nextSteps.forEachIndexed { index, s ->
                            BulletListItemView(
                                text = s.description,
                                index = index,
                                textStyle = typography.body
                            )

                            SpacerColumn(spacing.itemSpacing)
                        }
                    }

                    SpacerColumn(spacing.itemSpacing)

                    // The click is only forwarded as an event. Navigation happens in the view
                    // model's handleViewEvent.
                    PrimaryButton(
                        textId = R.string.product_change_order_status_button,
                        testTag = "product change order status button",
                        size = PrimaryButtonSize.MEDIUM,
                        onClick = { onEvent(ProductChangeOrderStatusViewEvent.OnButtonClick) }
                    )

                    SpacerColumn(spacing.contentPadding)
                }
            }
        }
    }
}
