/*
 * Renders the recommendation detail screen in Compose: a header, a code card, a current tariff
 * card and friend zone discount level cards, all drawn from a `RecommendationState`. The
 * no-argument `RecommendationView` collects the view model's state flow and passes it, along with
 * the view model's `onEvent`, into the stateless overload. From there, every user action flows
 * back as a `RecommendationDetailAction` through that one `onEvent` callback. Each friend zone
 * card also reports its own measured width as an action, and a later pass can hand that width back
 * as `measuredWidth`. Card colour and text colour depend on each level's `DiscountStatus`.
 */
package de.talvovio.meincongstar.features.recommend.detail

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Column
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.MainTheme
import de.talvovio.meincongstar.core.ui.onTertiary
import de.talvovio.meincongstar.core.ui.tertiary
import de.talvovio.meincongstar.core.ui.components.RoundedCornerHeadline
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceTextStyles
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceView
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceViewModel
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceViewUiState
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.meincongstar.core.util.html.Html
import de.talvovio.meincongstar.core.util.html.defaultLinkClickHandler
import de.talvovio.meincongstar.features.recommend.data.DiscountStatus
import de.talvovio.penny.R
import obfuscated.FairTheme
import obfuscated.RecommendationData.FriendZone.DiscountLevel
import obfuscated.RecommendationState
import obfuscated.largeSpacing
import obfuscated.mediumSpacing
import obfuscated.smallSpacing

/**
 * Draws one square discount level card whose colours come from the level's status and position. It
 * reports its measured width through `onEvent`. If `measuredWidth` is given, the card is held to
 * that size. A clock badge marks levels that are still pending. `index` only feeds the test tags
 * and the price view.
 */
@Composable
fun FriendZoneCard(
    modifier: Modifier = Modifier,
    discountLevel: DiscountLevel,
    measuredWidth: Dp? = null,
    onEvent: ((RecommendationDetailAction) -> Unit)?,
    index: Int,
) {
    // `aspectRatio(1f)` makes the box square, with its height equal to the width it is given.
    Box(modifier = modifier.aspectRatio(1f).testTag("friend zone level card box $index")) {
        // Positions 0 to 3 pick level colours 1 to 4. Any other position, such as 4, 7 or -1,
        // falls to the level 5 colour. Statuses that are neither active nor pending share one
        // inactive colour, whatever the position.
        val cardColor = when (discountLevel.status) {
            DiscountStatus.ACTIVE -> when (discountLevel.position) {
                0 -> colorResource(R.color.mgm_active_level_1_background)
                1 -> colorResource(R.color.mgm_active_level_2_background)
                2 -> colorResource(R.color.mgm_active_level_3_background)
                3 -> colorResource(R.color.mgm_active_level_4_background)
                else -> colorResource(R.color.mgm_active_level_5_background)
            }
            DiscountStatus.PENDING -> when (discountLevel.position) {
                0 -> colorResource(R.color.mgm_pending_level_1_background)
                1 -> colorResource(R.color.mgm_pending_level_2_background)
                2 -> colorResource(R.color.mgm_pending_level_3_background)
                3 -> colorResource(R.color.mgm_pending_level_4_background)
                else -> colorResource(R.color.mgm_pending_level_5_background)
            }
            DiscountStatus.FUTURE, DiscountStatus.INACTIVE, DiscountStatus.UNKNOWN -> colorResource(R.color.mgm_inactive_background)
        }
        // With no measured width the card fills the box. With one, it is fixed to a square of that
        // many dp. The `fillMaxSize()` chained after it then fills only within that square.
        val sizeModifier = if (measuredWidth == null) Modifier.fillMaxSize() else Modifier.size(measuredWidth)
        val density = LocalDensity.current
        Card(
            modifier = sizeModifier
                .fillMaxSize()
                .onSizeChanged(
                    remember(density, onEvent) {
                        // Reports the measured card width in dp.
                        { size: IntSize ->
                            val width = with(density) { size.width.toDp() }
                            onEvent?.invoke(RecommendationDetailAction.OnFriendZoneCardWidthMeasured(width.value))
                        }
                    },
                )
                .testTag("friend zone level card $index"),
            backgroundColor = cardColor,
            contentColor = cardColor,
            elevation = 0.dp,
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                val price = discountLevel.formattedPrice
                // Only the level's `totalAmount` is passed as the price, with zero bottom padding
                // and the small text styles. The price uses the same status-based colour as the
                // label below it.
                FairPriceView(
                    viewModel = FairPriceViewModel(
                        FairPriceViewUiState(minPrice = price.totalAmount, minPriceFraction = ""),
                        bottomPadding = 0.dp,
                        textColor = discountTextColor(discountLevel),
                        index = index,
                        textStyles = FairPriceTextStyles.FairPriceTextStylesSmall,
                    ),
                )
                Text(
                    modifier = Modifier.testTag("friend zone level card discount $index"),
                    text = stringResource(R.string.recommend_discount),
                    color = discountTextColor(discountLevel),
                    style = FairTheme.typography.bodySmall,
                )
            }
        }
        // The badge is declared after the card inside the `Box`, so it draws on top of it. It is
        // aligned to the top end and offset 8 dp right and 8 dp up, so it sits over the card's
        // corner.
        if (discountLevel.status == DiscountStatus.PENDING) {
            Image(
                modifier = Modifier
                    .size(26.dp)
                    .align(Alignment.TopEnd)
                    .offset(8.dp, (-8).dp)
                    .testTag("friend zone level card discount pending icon $index"),
                painter = painterResource(R.drawable.clock),
                contentDescription = "Discount Level ist im Wartestatus",
                colorFilter = ColorFilter.tint(colorResource(R.color.black)),
            )
        }
    }
}

/**
 * Builds the toolbar with an info icon. Tapping the icon calls `onFaqClick` with the current
 * context and the screen's `RecommendationViewModel`.
 */
@Composable
fun RecommendationHeader() {
    val screen = LocalScreen.current
    val viewModel by screen.viewModels<RecommendationViewModel>()
    val context = LocalContext.current
    Toolbar(
        stringResource(R.string.recommend_toolbar_title),
        actions = {
            Icon(
                painter = painterResource(R.drawable.ic_info_circle),
                modifier = Modifier
                    .size(24.dp, 24.dp)
                    .testTag("recommendation faq icon")
                    .clickable { onFaqClick(context, viewModel) },
                contentDescription = stringResource(R.string.recommend_faqs_content_description),
                tint = Color.Unspecified,
            )
        },
    )
}

/**
 * The stateful entry point. It reads the view model from the current screen, collects its `state`
 * as Compose state so each new emission recomposes the view, and forwards `onEvent` unchanged.
 */
@Composable
fun RecommendationView() {
    val screen = LocalScreen.current
    val viewModel by screen.viewModels<RecommendationViewModel>()
    RecommendationView(
        uiState = viewModel.state.collectAsState().value,
        onEvent = viewModel::onEvent,
    )
}

/**
 * The stateless overload draws only what it is given in `uiState`. It reports every action through
 * `onEvent`, so it can be called with any state and callback.
 */
@Composable
fun RecommendationView(uiState: RecommendationState, onEvent: (RecommendationDetailAction) -> Unit) {
    MainTheme {
        // The scroll state is remembered here, so the scroll position survives recompositions
        // caused by new state.
        val scrollState = rememberScrollState()
        Surface(
            modifier = Modifier.testTag("recommendation view").fillMaxSize(),
            color = MaterialTheme.colors.background,
        ) {
            // The sections scroll together below the loading or error dialog: header, code,
            // tariff, friend zone.
            RecommendationViewProgressContent(scrollState, uiState, onEvent)
        }
    }
}

@Composable
fun CreateAndShareCodeCard(uiState: RecommendationState, onEvent: (RecommendationDetailAction) -> Unit) {
    // Shown with or without a code: its button creates the code first.
    Card(modifier = Modifier.padding(vertical = largeSpacing()).testTag("code card")) {
        CreateAndShareCodeCardContent(uiState, onEvent)
    }
}

@Composable
fun CurrentTariffCard(uiState: RecommendationState, onEvent: (RecommendationDetailAction) -> Unit) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = largeSpacing())
            .testTag("current tariff card")
            .clickable(onClick = remember(onEvent) { CurrentTariffCardClick(onEvent) }),
    ) {
        CurrentTariffCardContent(uiState)
    }
}

/**
 * A null `code` means no code exists yet. The button then shows the generate label on the primary
 * colour and sends `CreateRecommendationCode`. A non-null code is shown as the label itself, on
 * the secondary colour with a copy icon, and a tap sends `CopyCodeToClipboard`.
 */
@Composable
fun RecommendationCodeButton(onEvent: (RecommendationDetailAction) -> Unit, code: String?) {
    val text = code ?: stringResource(R.string.recommend_generate_code_button)
    val backgroundColor = if (code == null) {
        MaterialTheme.colors.primary
    } else {
        MaterialTheme.colors.secondary
    }
    Box(
        modifier = Modifier
            .height(dimensionResource(R.dimen.default_button_height))
            .fillMaxWidth()
            .clip(RoundedCornerShape(dimensionResource(R.dimen.default_button_radius)))
            .background(backgroundColor)
            .clickable(
                onClick = remember(code, onEvent) {
                    {
                        // The action is chosen from the `code` captured by the remembered lambda.
                        // Keying `remember` on `code` makes a newly arrived code switch the tap to
                        // copying.
                        onEvent(
                            if (code == null) {
                                RecommendationDetailAction.CreateRecommendationCode
                            } else {
                                RecommendationDetailAction.CopyCodeToClipboard
                            },
                        )
                    }
                },
            ),
    ) {
        Text(
            text = text,
            modifier = Modifier.align(Alignment.Center).testTag("code card generate code button"),
            color = MaterialTheme.colors.onPrimary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.button,
        )
        // The icon box is `smallSpacing() + 24.dp` wide with `smallSpacing()` end padding, which
        // leaves 24 dp for the icon. Its secondary background matches the button behind it.
        if (code != null) {
            val painter = painterResource(R.drawable.ic_copy_content)
            val tint = ColorFilter.tint(MaterialTheme.colors.onPrimary)
            Image(
                painter = painter,
                contentDescription = "Code kopieren",
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .size(smallSpacing() + 24.dp, 24.dp)
                    .padding(end = smallSpacing())
                    .background(MaterialTheme.colors.secondary)
                    .testTag("code card copy code button"),
                contentScale = ContentScale.Fit,
                colorFilter = tint,
            )
        }
    }
}

/**
 * Shows `headline` in a rounded headline on the tertiary colour, then renders `subline` as HTML.
 * Links in the subline go to `defaultLinkClickHandler`, built from the current context.
 */
@Composable
fun RecommendationHeaderView(uiState: RecommendationState) {
    val title = uiState.headline
    val titleStyle = MaterialTheme.typography.h4.copy(
        color = MaterialTheme.colors.onTertiary,
        textAlign = TextAlign.Center,
    )
    RoundedCornerHeadline(
        Modifier.padding(top = mediumSpacing()).fillMaxWidth().testTag("recommendation title"),
        title,
        titleStyle,
        MaterialTheme.colors.tertiary,
    )
    val description = uiState.subline
    val descriptionStyle = MaterialTheme.typography.body2.copy(
        color = MaterialTheme.colors.onBackground,
        textAlign = TextAlign.Center,
    )
    val onLinkClicked = defaultLinkClickHandler(LocalContext.current)
    Html(
        description,
        Modifier.padding(vertical = mediumSpacing()).fillMaxWidth().testTag("recommendation description"),
        descriptionStyle,
        onLinkClick = onLinkClicked,
    )
}

/**
 * Active and pending levels use `onPrimary` on their coloured cards, and all other statuses use
 * the inactive text colour. This `when` and the ones in `FriendZoneCard` name each status with no
 * `else` branch, so a new `DiscountStatus` must be added in all of them.
 */
@Composable
fun discountTextColor(discountLevel: DiscountLevel): Color =
    when (discountLevel.status) {
        DiscountStatus.ACTIVE, DiscountStatus.PENDING -> MaterialTheme.colors.onPrimary
        DiscountStatus.FUTURE, DiscountStatus.INACTIVE, DiscountStatus.UNKNOWN -> colorResource(R.color.mgm_inactive_text)
    }
