package de.talvovio.meincongstar.features.productchange.selection

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.Lifecycle
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.ui.components.PromotionLabel as Label
import de.talvovio.meincongstar.core.ui.components.LifecycleEvent
import de.talvovio.meincongstar.core.ui.components.PagerIndicator
import de.talvovio.meincongstar.core.ui.components.SpacerColumn as VerticalSpace
import de.talvovio.meincongstar.core.ui.components.WrapContentPager
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.ButtonIconAlignment
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.SecondaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.CurrentProductCard
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.meincongstar.features.productchange.data.ProductChangeData
import de.talvovio.penny.R
import obfuscated.ButtonIconConfig as ButtonIcon
import obfuscated.FairTheme
import obfuscated.ProductCardConfig

@Composable
fun ProductChangeSelectionContent(
    uiState: SelectionUiState,
    onEvent: (SelectionAction) -> Unit,
) {
    val verticalScrollState = rememberScrollState()

    FairThemeContainer {
        Column(
            modifier = Modifier.verticalScroll(verticalScrollState),
        ) {

            CurrentProductCard(
                uiState.currentProduct,
                Modifier.padding(
                    horizontal = FairTheme.spacing.m,
                    vertical = FairTheme.spacing.small,
                ),
                RoundedCornerShape(FairTheme.shapes.cornerRadius),
                ProductCardConfig(FairTheme.typography.body),
            )

            VerticalSpace(FairTheme.spacing.small)

            Tabs(
                uiState = uiState,
                onEvent = onEvent,
            )

            ProductPages(
                uiState = uiState,
                onEvent = onEvent,
            )
        }
    }
}

@Composable
fun ProductChangeSelectionHeader() {
    Toolbar(
        title = stringResource(R.string.product_change_title),
        titleStyle = FairTheme.typography.headline.copy(
            color = FairTheme.colors.textPrimary,
        ),
        backgroundColor = FairTheme.colors.background,
    )
}

@Composable
internal fun ProductChangeSelectionView(viewModel: ProductChangeSelectionViewModel) {
    val uiState: SelectionUiState by viewModel.uiState.collectAsState()

    ProductChangeSelectionContent(
        uiState = uiState,
        onEvent = viewModel::handleEvent,
    )

    // Runs on every resume, so the navigation-target handling repeats each time the screen
    // returns to the foreground, until the target has been handled once.
    LifecycleEvent(Lifecycle.Event.ON_RESUME) {
        // External navigation target
        val productId = viewModel.savedStateHandle.get<String>("productId")
        // A missing list is treated as no options via orEmpty below.
        val optionIds = viewModel.savedStateHandle.get<List<String>>("optionIds")

        // With no productId nothing is opened and no failure effect is set.
        if (productId != null) {
            // Handled once: coming back from the opened product shows the selection.
            viewModel.savedStateHandle.remove<String>("productId")

            // find returns the first match among the pages of both product types.
            val allProducts = viewModel.uiState.value.allPages.mapNotNull { it.product }

            // Is this a base product?
            val product = allProducts.find { it.id == productId }

            if (product != null) {
                viewModel.navigateToConfigurator(
                    product.id,
                    product.partnerProductId,
                    optionIds.orEmpty(),
                    isDeepLink = true,
                )
            } else {
                viewModel.effects.value = ProductChangeSelectionViewModel.ViewEffect.ShowDeeplinkFailure
            }
        }
    }
}

@Composable
fun AllProductsTeaser(
    onEvent: (SelectionAction) -> Unit,
    productType: ProductType,
    height: Dp?,
) {
    Card(
        modifier = (if (height != null) Modifier.height(height) else Modifier)
            .fillMaxWidth()
            .padding(
                start = FairTheme.spacing.m,
                top = FairTheme.spacing.tiny,
                end = FairTheme.spacing.m,
            ),
        shape = RoundedCornerShape(FairTheme.spacing.cornerRadius),
        backgroundColor = FairTheme.colors.background,
        border = BorderStroke(1.dp, FairTheme.colors.border),
    ) {
        // Padding on start, top and end only; the button adds its own bottom padding.
        ConstraintLayout(Modifier.padding(FairTheme.spacing.m, FairTheme.spacing.s, FairTheme.spacing.m, 0.dp)) {
            TeaserContent(onEvent, productType)
        }
    }
}

@Composable
fun DevicePurchaseButton(
    product: ProductChangeData.Product,
    onEvent: (SelectionAction) -> Unit,
    index: Int,
) {
    // Keeps the space of the button when the product has no device purchase
    val alpha = if (product.devicePurchaseUrl != null) 1.0f else 0.0f

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier.alpha(alpha),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SecondaryButton(
                testTag = "device purchase button text $index $alpha",
                text = stringResource(R.string.product_change_device_purchase),
                iconConfig = ButtonIcon(
                    icon = R.drawable.fair_external_link,
                    alignment = ButtonIconAlignment.AFTER_TEXT,
                    testTag = "select product button icon $index",
                ),
                onClick = PurchaseDeviceClickAction(onEvent, product),
            )
        }
    }
}

@Composable
fun Product(
    product: ProductChangeData.Product,
    onEvent: (SelectionAction) -> Unit,
    index: Int,
    height: Dp? = null,
    onFootnoteClick: () -> Unit,
) {
    // The first card gets no start padding; later cards get space4 as a gap between pages, in
    // addition to the pager's content padding.
    val horizontalPadding = if (index == 0) {
        PaddingValues(0.dp)
    } else {
        PaddingValues(start = FairTheme.spacing.m)
    }
    // Without a height the card wraps its content.
    val sizeModifier = if (height != null) Modifier.height(height) else Modifier

    Box {
        // A promotional price marks a campaign; null is treated like false.
        if (product.price.promotionalOffer == true) {
            Label(
                stringResource(R.string.product_change_campaign_icon),
                Modifier.align(Alignment.TopEnd),
                "product label $index",
            )
        }

        Card(
            modifier = sizeModifier
                .fillMaxWidth()
                .padding(horizontalPadding)
                .padding(top = FairTheme.spacing.l)
                .testTag("product card$index"),
            shape = RoundedCornerShape(FairTheme.shapes.cornerRadius),
            backgroundColor = FairTheme.colors.cardBackground,
            elevation = 0.dp,
        ) {
            Column {
                ProductChangeSelectionViewKt_productItem_lambda(
                    product = product,
                    index = index,
                    onFootnoteClick = onFootnoteClick,
                    onEvent = onEvent,
                )

                DevicePurchaseButton(
                    product = product,
                    onEvent = onEvent,
                    index = index,
                )
            }
        }
    }
}

@Composable
fun ProductPages(
    uiState: SelectionUiState,
    onEvent: (SelectionAction) -> Unit,
) {
    val shownPages = uiState.shownPages

    val selectedProductIndex = uiState.currentPageIndex

    // The count reads the shown pages, so the page count follows the filter and the tab, while
    // initialPage applies only when the state is first created.
    val productPageState =
        rememberPagerState(initialPage = selectedProductIndex, pageCount = PagerPageCount(shownPages))

    // Scrolls to the selected index whenever it or the shown pages change.
    LaunchedEffect(
        key1 = selectedProductIndex,
        key2 = shownPages,
    ) {
        ProductChangeSelectionViewKt_scrollToCurrentPage(selectedProductIndex, shownPages, productPageState)
    }

    // The page change is reported once a scroll comes to rest rather than for every intermediate
    // page; it also fires once on entry with the current page.
    LaunchedEffect(
        key1 = productPageState,
    ) {
        ProductChangeSelectionViewKt_collectPageChanges(productPageState, onEvent)
    }

    // Reset with the pages, so new pages are measured before they are shown.
    val pagesMeasured = remember(shownPages) { mutableStateOf(false) }

    WrapContentPager(
        state = productPageState,
        modifier = Modifier
            .testTag("product pager"),
        contentPadding = PaddingValues(
            start = FairTheme.spacing.m,
            end = FairTheme.spacing.s,
        ),
    ) { index, height ->
        ProductChangeSelectionViewKt_PageLayout(index, height, shownPages, onEvent, pagesMeasured)
    }

    VerticalSpace(FairTheme.spacing.tiny)

    PagerIndicator(
        pageCount = shownPages.size,
        currentPage = productPageState.currentPage,
        onClick = ProductPageChangeHandler(onEvent),
        activeColor = FairTheme.colors.accent,
        inactiveColor = FairTheme.colors.border,
    )
}

@Composable
fun Tabs(
    uiState: SelectionUiState,
    onEvent: (SelectionAction) -> Unit,
) {
    // With no tabs, neither the tab row nor its trailing spacer is shown.
    if (uiState.tabs.isNotEmpty()) {
        AnimatedTabRow(
            FairTheme.colors.backgroundCanvas,
            FairTheme.colors.accent,
            uiState.selectedTabIndex,
            uiState.tabs.size,
            FairTheme.spacing.m,
            Modifier
                .padding(
                    horizontal = FairTheme.spacing.m,
                )
                .testTag("tab selection"),
        ) {
            // The tab index, not the tab itself, is sent with TabChange, so it must match the
            // position in uiState.tabs.
            TabsContent(uiState.tabs, uiState, onEvent)
        }

        VerticalSpace(FairTheme.spacing.l)
    }
}
