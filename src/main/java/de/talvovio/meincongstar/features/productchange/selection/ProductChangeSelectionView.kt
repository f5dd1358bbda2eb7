/*
 * Builds the product change selection screen in Compose. ProductChangeSelectionView collects the
 * view model's uiState and passes it, with handleEvent, to ProductChangeSelectionContent, which
 * stacks the current product card, the tab row and the product pager in one vertical scroll. User
 * actions flow back only as ProductChangeSelectionEvent values through onEvent. The pager keeps
 * its own PagerState, which follows selectedProductIndex in one direction and reports settled
 * pages in the other. On each resume the view also reads a product id from the saved state, clears
 * it, and then opens that product, sends its external link or reports it as not found.
 */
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
import de.talvovio.meincongstar.features.productchange.selection.ProductChangeSelectionViewKt_productItem_lambda as ProductCard
import obfuscated.ButtonIconConfig as ButtonIcon
import obfuscated.ProductCardConfig as CardTitleStyle
import obfuscated.FairTheme
import obfuscated.FairTheme as FairThemeTokens

@Composable
fun ProductChangeSelectionContent(
    uiState: SelectionUiState,
    onEvent: (ProductChangeSelectionEvent) -> Unit,
) {
    // The scroll state is remembered, so the whole column, pager included, keeps its offset across
    // recompositions.
    val verticalScrollState = rememberScrollState()

    FairThemeContainer {
        Column(
            modifier = Modifier.verticalScroll(verticalScrollState),
        ) {

            CurrentProductCard(
                uiState.currentProduct,
                Modifier.padding(
                    horizontal = FairTheme.spacing.space4,
                    vertical = FairTheme.spacing.space2,
                ),
                RoundedCornerShape(FairThemeTokens.shapes.cardRadius),
                CardTitleStyle(FairTheme.typography.body),
            )

            VerticalSpace(FairTheme.spacing.space2)

            // Tabs emits nothing when the state has no tabs, so the pager then follows directly
            // after the spacer.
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

/**
 * Toolbar with the localized title; it reads no ui state and sends no events.
 */
@Composable
fun ProductChangeSelectionHeader() {
    Toolbar(
        title = stringResource(R.string.product_change_title),
        titleStyle = FairTheme.typography.headline.copy(
            color = FairThemeTokens.colors.textPrimary,
        ),
        backgroundColor = FairThemeTokens.colors.background,
    )
}

@Composable
internal fun ProductChangeSelectionView(viewModel: ProductChangeSelectionViewModel) {
    // collectAsState recomposes this view whenever the view model publishes a new
    // SelectionUiState.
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
        // The option ids are only read here, never removed, and they are ignored when productId is
        // missing.
        val optionIds = viewModel.savedStateHandle.get<List<String>>("optionIds")

        if (productId != null) {
            // Handled once: coming back from the opened product shows the selection.
            viewModel.savedStateHandle.remove<String>("productId")
            // Without a loaded purchase flow nothing is opened, even though productId has already
            // been cleared above.
            val uiState = viewModel.purchaseFlow.value

            if (uiState != null) {
                // Both teasers are hidden in every branch below, including the not-found case.
                viewModel.prePaidTeaserVisible.value = false
                viewModel.postPaidTeaserVisible.value = false

                // find returns the first match among the products of both kinds.
                val allProducts = uiState.products

                // Is this an option?
                val productOptionId = allProducts.find { it.optionId == productId }?.optionId

                // Is this a base product?
                val product = allProducts.find { it.id == productId }

                // A base product match wins over an option match: if product A has id X and
                // product B has optionId X, productId X opens A.
                if (product != null) {
                    if (product.isPurchasable) {
                        viewModel.openProduct(
                            productId = product.id,
                            productOptionId = product.optionId,
                            productOptionIds = optionIds.orEmpty(),
                            allowPurchasableProductsOpening = true,
                        )
                    } else {
                        // A product that cannot be purchased is not opened in the app; its
                        // externalUrl goes out as a one-off view effect instead.
                        viewModel.viewEffect.value =
                            ProductChangeSelectionViewModel.ViewEffect.OpenExternally(product.externalUrl)
                    }
                } else {
                    // Example: productId X that matches only some product's optionId is opened
                    // with X as the product id and no option id, while optionIds still come from
                    // the saved state.
                    if (productOptionId != null) {
                        viewModel.openProduct(
                            productId = productOptionId,
                            productOptionId = null,
                            productOptionIds = optionIds.orEmpty(),
                            allowPurchasableProductsOpening = true,
                        )
                    } else {
                        // Neither an id nor an optionId matched the requested productId.
                        viewModel.viewEffect.value = ProductChangeSelectionViewModel.ViewEffect.NotFound
                    }
                }
            }
        }
    }
}

/**
 * Bordered, full-width card holding the teaser content for one product type; a null height leaves
 * the card at its content height, and a given height fixes it.
 */
@Composable
fun AllProductsTeaser(
    onEvent: (ProductChangeSelectionEvent) -> Unit,
    productType: ProductType,
    height: Dp?,
) {
    Card(
        modifier = (if (height != null) Modifier.height(height) else Modifier)
            .fillMaxWidth()
            .padding(
                start = FairTheme.spacing.space4,
                top = FairTheme.spacing.space1,
                end = FairTheme.spacing.space4,
            ),
        shape = RoundedCornerShape(FairTheme.spacing.cornerRadius),
        backgroundColor = FairThemeTokens.colors.background,
        border = BorderStroke(1.dp, FairThemeTokens.colors.surface),
    ) {
        // Padding on start, top and end only; the button adds its own bottom padding.
        ConstraintLayout(Modifier.padding(FairTheme.spacing.space4, FairTheme.spacing.space3, FairTheme.spacing.space4, 0.dp)) {
            TeaserContent(onEvent, productType)
        }
    }
}

/**
 * Centered device purchase button for one product card; clicking it sends PurchaseDeviceClick
 * carrying that product.
 */
@Composable
fun DevicePurchaseButton(
    product: ProductChangeData.Product,
    onEvent: (ProductChangeSelectionEvent) -> Unit,
    index: Int,
) {
    // Keeps the space of the button when the product has no device purchase
    val alpha = if (product.hasDevicePurchase) 1.0f else 0.0f

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier.alpha(alpha),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The alpha is part of the test tag, so tests can tell a hidden button, e.g. "device
            // purchase button text 2 0.0", from a shown one ending in "1.0".
            SecondaryButton(
                testTag = "device purchase button text $index $alpha",
                text = stringResource(R.string.product_change_device_purchase),
                iconConfig = ButtonIcon(
                    icon = R.drawable.fair_external_link,
                    alignment = ButtonIconAlignment.AFTER_TEXT,
                    testTag = "select product button icon $index",
                ),
                onClick = {
                    onEvent(
                        SelectionAction.PurchaseDeviceClick(product)
                    )
                },
            )
        }
    }
}

@Composable
fun Product(
    product: ProductChangeData.Product,
    onEvent: (ProductChangeSelectionEvent) -> Unit,
    index: Int,
    height: Dp? = null,
    onShowAllProducts: () -> Unit,
) {
    // The first card gets no start padding; every later card gets space4 as its gap from the
    // previous one, e.g. index 1 gets start = space4.
    val horizontalPadding = if (index == 0) {
        PaddingValues(0.dp)
    } else {
        PaddingValues(start = FairTheme.spacing.space4)
    }
    // With no height each card wraps its content; a given height makes the cards the same size.
    val sizeModifier = if (height != null) Modifier.height(height) else Modifier

    Box {
        // isCampaign is compared with true, so a null value shows no label, just like false.
        if (product.isCampaign == true) {
            // The label sits at the top end of the Box, in the space6 band the card leaves free
            // above itself.
            Label(
                stringResource(R.string.product_change_campaign_icon),
                Modifier.align(Alignment.TopEnd),
                "product label $index",
            )
        }

        // The size modifier comes first, so a given height includes the start and top padding
        // rather than adding to it.
        Card(
            modifier = sizeModifier
                .fillMaxWidth()
                .padding(horizontalPadding)
                .padding(top = FairTheme.spacing.space6)
                .testTag("product card$index"),
            shape = RoundedCornerShape(FairThemeTokens.shapes.cardRadius),
            backgroundColor = FairThemeTokens.colors.surface,
            elevation = 0.dp,
        ) {
            Column {
                // The footnote click of the card calls onShowAllProducts, while its other actions
                // go through onEvent.
                ProductCard(
                    product = product,
                    index = index,
                    onFootnoteClick = onShowAllProducts,
                    onEvent = onEvent,
                )

                // The button is always laid out, even when invisible, so cards with and without
                // device purchase line up.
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
    onEvent: (ProductChangeSelectionEvent) -> Unit,
) {
    // Both the page list and the selected index come from the ui state, so the view model owns the
    // selection.
    val productsInPager = uiState.shownPages

    val selectedProductIndex = uiState.selectedProductIndex

    // initialPage is only used when the state is first created; later changes to the selection
    // reach the pager through the effect below.
    val productPageState =
        rememberPagerState(initialPage = selectedProductIndex) {
            productsInPager.size
        }

    // Scrolls to the selected index whenever it or the shown pages change.
    LaunchedEffect(
        key1 = selectedProductIndex,
        key2 = productsInPager,
    ) {
        ProductChangeSelectionViewKt_scrollToCurrentPage(selectedProductIndex, productsInPager, productPageState)
    }

    // The page change is reported once a scroll comes to rest rather than for every intermediate
    // page; it also fires once on entry with the current page.
    LaunchedEffect(
        key1 = productPageState,
    ) {
        ProductChangeSelectionViewKt_collectPageChanges(productPageState, onEvent)
    }

    // Reset with the pages, so new pages are measured before they are shown.
    val pagesMeasured = remember(productsInPager) { mutableStateOf(false) }

    // Each page gets its index and a height from WrapContentPager, plus pagesMeasured, which
    // starts as false for every new page list.
    WrapContentPager(
        state = productPageState,
        modifier = Modifier
            .testTag("product pager"),
        contentPadding = PaddingValues(
            start = FairTheme.spacing.space4,
            end = FairTheme.spacing.space3,
        ),
    ) { index, height ->
        ProductChangeSelectionViewKt_PageLayout(index, height, productsInPager, onEvent, pagesMeasured)
    }

    VerticalSpace(FairTheme.spacing.space1)

    // The indicator reads currentPage, so it recomposes as the pager scrolls; the handler for a
    // tap on a dot only gets onEvent, not the pager state.
    PagerIndicator(
        pageCount = productsInPager.size,
        currentPage = productPageState.currentPage,
        onClick = ProductPageChangeHandler(onEvent),
        activeColor = FairThemeTokens.colors.accent,
        inactiveColor = FairThemeTokens.colors.inactive,
    )
}

@Composable
fun Tabs(
    uiState: SelectionUiState,
    onEvent: (ProductChangeSelectionEvent) -> Unit,
) {
    // With no tabs, both the row and the space5 spacer after it are left out.
    if (uiState.tabs.isNotEmpty()) {
        AnimatedTabRow(
            FairThemeTokens.colors.surface,
            FairThemeTokens.colors.accent,
            uiState.selectedTab,
            uiState.tabs.size,
            FairTheme.spacing.space4,
            Modifier
                .padding(
                    horizontal = FairTheme.spacing.space4,
                )
                .testTag("tab selection"),
        ) {
            // Each item sends TabChange with its position in uiState.tabs, e.g. the third tab
            // sends TabChange(2); the highlighted tab changes only when uiState.selectedTab is
            // updated.
            uiState.tabs.forEachIndexed { i, tab ->
                TextRowItem(
                    index = i,
                    label = tab.title,
                    onClick = {
                        onEvent(
                            SelectionAction.TabChange(i)
                        )
                    }
                )
            }
        }

        VerticalSpace(FairTheme.spacing.space5)
    }
}
