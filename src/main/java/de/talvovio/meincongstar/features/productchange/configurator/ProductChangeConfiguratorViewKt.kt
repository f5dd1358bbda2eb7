/*
 * Renders the product-change configurator screen with Jetpack Compose: a route collects the view
 * model's UI state and sends every user event back to handleEvent, and the view wraps the screen
 * in a progress layout that shows the content only when product data is present. The content is
 * one vertically scrolling column: the selected product (name, subtitle, data volume, bullet
 * points, price, PIB link) comes first, then a card of bookable choices (telephony and SMS,
 * termination, data, tariff with additional SIMs, subscription) that ends in a total price and
 * button. Selections are read from the state, and clicks leave only as ConfiguratorEvent values,
 * so the view model decides what is selected. Scroll position is reported back through OnScroll
 * and restored from the state, and a scrollToTop flag starts an animated scroll that is then
 * cleared with ClearScrollToTop.
 */
package de.talvovio.meincongstar.features.productchange.configurator

import android.annotation.SuppressLint
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import de.talvovio.meincongstar.core.ui.components.BulletListItemView
import de.talvovio.meincongstar.core.ui.components.Card
import de.talvovio.meincongstar.core.ui.components.DataVolumeView
import de.talvovio.meincongstar.core.ui.components.SpacerRow as HorizontalSpacer
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.SelectionBoxDuration
import de.talvovio.meincongstar.core.ui.components.SelectionBoxOption
import de.talvovio.meincongstar.core.ui.components.SpacerColumn as VerticalSpacer
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceViewModel
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceViewUiState
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceTextStyles
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceView
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.meincongstar.core.util.rememberColumnScrollState as rememberSavedScrollState
import de.talvovio.meincongstar.features.productchange.ProductChangeHeadline
import de.talvovio.meincongstar.features.productchange.data.OrderDetails
import de.talvovio.meincongstar.features.productchange.data.isMandatory
import de.talvovio.penny.R
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.launch
import obfuscated.DataVolumeStyles
import obfuscated.DataVolumeTestTags
import obfuscated.FairTheme
import obfuscated.FairThemeColors
import obfuscated.SelectionBoxDurationData
import obfuscated.SelectionBoxDurationTestTags
import obfuscated.SelectionBoxOptionColors
import obfuscated.SelectionBoxOptionData
import obfuscated.createSelectionBoxOptionTestTags

/**
 * Builds the bookable-options card in a fixed order: header, telephony and SMS, termination, data,
 * tariff, subscription, then the total price. The two switch sections are skipped only when their
 * list is null. The three option sections also disappear when their list is empty, unless the
 * tariff section has additional SIM variants to show.
 */
@Composable
fun BookableOptionContent(
    productDataState: ProductChangeConfiguratorUiState.ProductDataState,
    onEvent: (ConfiguratorEvent) -> Unit,
) {
    Card(
        modifier = Modifier.clip(RoundedCornerShape(FairTheme.spacing.cardCornerRadius)),
        backgroundColor = FairThemeColors.palette.cardBackground,
    ) {
        Column {
            val productData = productDataState.productDetailData
            val spacing = FairTheme.spacing
            // header product data
            Info(
                info = productData.header,
                testTagTitle = "header info title",
                testTagSubtitle = "header info description",
                titleToSubTitlePadding = spacing.medium,
            )

            // Telephony and sms
            productData.bookableOptions?.let {
                // The row whose id equals selectedTelephonyAndSms is shown as selected, and a null
                // id leaves every row unselected. A non-null but empty list still draws the
                // section title and its trailing spacer.
                SwitchWithInfo(
                    options = it.toImmutableList(),
                    selectedOptionId = productDataState.selectedTelephonyAndSms,
                    title = R.string.product_change_configurator_telephony_and_sms_title,
                    optionType = "telephony_and_sms",
                    onOptionSelect = { option ->
                        onEvent(ConfiguratorEvent.OnTelephonyAndSmsOptionSelect(option))
                    },
                )
            }

            // Termination period
            productData.termination?.let {
                // Works like the telephony switch above, but reads selectedTermination and emits
                // OnTerminationOptionSelect with the clicked row.
                SwitchWithInfo(
                    options = it.toImmutableList(),
                    selectedOptionId = productDataState.selectedTermination,
                    title = R.string.product_change_configurator_without_termination_period_title,
                    optionType = "termination",
                    onOptionSelect = { option ->
                        onEvent(ConfiguratorEvent.OnTerminationOptionSelect(option))
                    },
                )
            }

            // Data
            OptionsWithInfo(
                selectedOptionIds = productDataState.selectedOptionIds,
                title = stringResource(R.string.product_change_configurator_data_title),
                testTag = "data",
                options = productData.data?.toImmutableList(),
                errorText = productDataState.dataErrorText,
                onEvent = onEvent,
            )

            // Tariff
            val tariffOptions = productData.tariff?.toImmutableList()
            // Converted to an ImmutableList because OptionsWithInfo takes that type for the
            // selected SIMs.
            val selectedAdditionalSims = productDataState.selectedAdditionalSims.toImmutableList()
            // The title switches to the minimum-selection wording when isMandatory reports the
            // tariff list as mandatory. The check runs on the possibly null list through the
            // extension.
            val tariffTitle = if (productData.tariff.isMandatory()) {
                stringResource(R.string.product_change_configurator_bookable_options_with_min_selection)
            } else {
                stringResource(R.string.product_change_configurator_bookable_options)
            }
            // Only the tariff section gets the additional SIM variants, so the multi-SIM boxes
            // appear above the tariff options. This section is also drawn with no tariff options
            // at all, as long as additionalSimOptions is non-null.
            OptionsWithInfo(
                selectedOptionIds = productDataState.selectedOptionIds,
                title = tariffTitle,
                testTag = "tariff",
                options = tariffOptions,
                additionalSims = productData.additionalSimOptions,
                selectedAdditionalSims = selectedAdditionalSims,
                monthlyTerminationText = stringResource(R.string.product_change_configurator_monthly_termination),
                errorText = productDataState.tariffErrorText,
                onEvent = onEvent,
            )

            // Subscription
            val subscriptionOptions = productData.subscription?.toImmutableList()
            val subscriptionTitle = if (productData.subscription.isMandatory()) {
                stringResource(R.string.product_change_configurator_bookable_options_subscription_min_selection)
            } else {
                stringResource(R.string.product_change_configurator_bookable_options_subscription)
            }
            OptionsWithInfo(
                selectedOptionIds = productDataState.selectedOptionIds,
                title = subscriptionTitle,
                testTag = "subscription",
                options = subscriptionOptions,
                monthlyTerminationText = stringResource(R.string.product_change_configurator_monthly_termination),
                errorText = productDataState.subscriptionErrorText,
                onEvent = onEvent,
            )

            // This check reads additionalSims, not the additionalSimOptions passed to the tariff
            // section above. It adds extra space before the total only when that list has entries.
            if (productData.additionalSims.isNotEmpty()) {
                VerticalSpacer(spacing.xxxLarge)
            }

            // The button label depends only on showBankAccountButton: the bank-account text when
            // it is true, otherwise the continue text.
            val buttonText = if (productDataState.showBankAccountButton) {
                R.string.product_change_product_bank_account_button
            } else {
                R.string.product_change_configurator_continue_button
            }

            // The price shown comes from the state's running total.
            TotalPriceView(
                totalPrice = productDataState.totalPrice,
                buttonTextId = buttonText,
                index = 0,
                onEvent = onEvent,
            )
        }
    }
}

/**
 * Draws a section title and, optionally, a description below it, and draws nothing when info is
 * null. The description appears only when both the description and testTagSubtitle are non-null.
 * Callers that omit the tag, such as SwitchWithInfo, therefore never show a description, even if
 * one is set. The gap between title and description defaults to the small spacing.
 */
@Composable
fun Info(
    info: OrderDetails.ProductInfo?,
    testTagTitle: String,
    testTagSubtitle: String? = null,
    titleToSubTitlePadding: Dp = FairTheme.spacing.small,
) {
    if (info == null) return

    val spacing = FairTheme.spacing
    val padding = spacing.medium
    val typography = FairTheme.typography
    val palette = FairThemeColors.palette
    // product name
    Text(
        text = info.title,
        modifier = Modifier
            .padding(start = padding, top = spacing.xLarge, end = padding)
            .testTag(testTagTitle),
        style = typography.titleLarge.copy(color = palette.textSecondary),
    )

    if (info.description != null && testTagSubtitle != null) {
        Text(
            text = info.description,
            modifier = Modifier
                .padding(start = padding, top = titleToSubTitlePadding, end = padding)
                .testTag(testTagSubtitle),
            style = typography.bodyMedium.copy(color = palette.textSecondary),
        )
    }
}

/**
 * Shows a toolbar with the product-change title in the headline style.
 */
@Composable
fun ProductChangeConfiguratorHeader() {
    Toolbar(
        title = stringResource(R.string.product_change_title),
        titleStyle = FairTheme.typography.headlineSmall.copy(color = FairThemeColors.palette.textPrimary),
    )
}

/**
 * ProgressLayout is driven by uiState.state and receives onEvent. Inside it, the configurator
 * content is drawn only when productDataState is non-null, and a fixed fallback composable lambda
 * is invoked otherwise.
 */
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun ProductChangeConfiguratorView(
    uiState: ProductChangeConfiguratorUiState,
    onEvent: (ConfiguratorEvent) -> Unit,
) {
    FairThemeContainer {
        ProgressLayout(
            progressState = uiState.state,
            onEvent = onEvent,
        ) {
            uiState.productDataState?.let { productDataState ->
                ProductChangeConfiguratorContent(uiState, onEvent, productDataState)
            } ?: ComposableSingletonsProductChangeConfiguratorViewKt.productChangeConfiguratorViewLambda()
        }
    }
}

/**
 * collectAsState recomposes the view on each new state, and every event is passed unchanged to
 * handleEvent.
 */
@Composable
internal fun ProductChangeConfiguratorRoute(viewModel: ProductChangeConfiguratorViewModel) {
    val uiState by viewModel.uiState.collectAsState()

    ProductChangeConfiguratorView(uiState) {
        viewModel.handleEvent(it)
    }
}

/**
 * Crossfade is keyed on productDetailData, so a different OrderDetails instance fades the old
 * product out and the new one in. The body reads the lambda parameter product rather than the
 * outer value, so the content that fades out keeps showing the old product's data.
 */
@Composable
fun SelectedProductContent(
    productDetailData: OrderDetails,
    onEvent: (ConfiguratorEvent) -> Unit,
) {
    Crossfade(targetState = productDetailData) { product ->
        val spacing = FairTheme.spacing
        Column(
            modifier = Modifier.padding(spacing.large)
        ) {
            // header
            ProductChangeHeadline(product.name, "product name")

            // sub title
            product.subtitle?.let { subtitle ->
                VerticalSpacer(spacing.large)
                Text(
                    text = subtitle,
                    modifier = Modifier.testTag("sub title text"),
                    style = FairTheme.typography.bodyLarge.copy(color = FairThemeColors.palette.textPrimary),
                )
            }

            // data volume
            product.dataVolume?.let { dataVolume ->
                VerticalSpacer(spacing.xxLarge)
                val typography = FairTheme.typography
                val palette = FairThemeColors.palette
                DataVolumeView(
                    dataVolume = dataVolume,
                    styles = DataVolumeStyles(
                        typography.displayLarge.copy(color = palette.textPrimary),
                        typography.titleMedium.copy(color = palette.textPrimary),
                        typography.labelSmall.copy(color = palette.textPrimary),
                    ),
                    texts = DataVolumeTestTags(
                        "data volume actual amount",
                        "data volume actual unit",
                        "data volume replacement text",
                    ),
                    descriptionRes = R.string.original_data_volume_permanently,
                )
            }

            // bullet list
            VerticalSpacer(spacing.xLarge)
            // A null bullet list draws no items, but the xLarge spacer above is still drawn. Each
            // item gets its position in the list, starting at 0, and is followed by a small
            // spacer.
            product.bulletPoints?.forEachIndexed { index, bulletPoint ->
                val typography = FairTheme.typography
                BulletListItemView(
                    text = bulletPoint.text,
                    index = index,
                    textStyle = typography.bodyLarge,
                )
                VerticalSpacer(FairTheme.spacing.small)
            }

            // price
            val price = product.totalPrice
            // The price block appears only for an amount strictly above zero. An amount of 0.0
            // hides the price and the footnote marker entirely. The footnote marker is shown when
            // productFootnotes is non-empty, and its click is wrapped with onEvent.
            if (price.amount > 0.0) {
                VerticalSpacer(FairTheme.spacing.smallMedium)
                // A missing duration label is passed on as an empty string.
                val priceData = FairPriceViewUiState(
                    minPrice = price.euros,
                    minPriceFraction = price.cents,
                    duration = price.durationLabel ?: "",
                )
                FairPriceView(
                    viewModel = FairPriceViewModel(
                        state = priceData,
                        showFootNotes = product.productFootnotes.isNotEmpty(),
                        textStyles = FairPriceTextStyles.FairPriceTextStylesLarge,
                        onFootnoteClick = SelectedProductFootnoteClick(onEvent),
                    )
                )
            }

            VerticalSpacer(FairTheme.spacing.large)
            // The PIB link is drawn for every product, even when pibUrl is null. In that case the
            // null is passed on unchanged in OnPibClick.
            PibContent(product.pibUrl, onEvent)
        }
    }
}

/**
 * Draws one titled section of selection boxes when options has entries or additionalSims is
 * non-null, and nothing otherwise, including no error text. monthlyTerminationText becomes the
 * section description, through Info with tags derived from testTag. Multi-SIM variant boxes are
 * listed first, then every option of every group.
 */
@Composable
fun OptionsWithInfo(
    selectedOptionIds: List<String>,
    title: String,
    testTag: String,
    options: ImmutableList<OrderDetails.ProductOption>?,
    additionalSims: OrderDetails.OrderSimList? = null,
    selectedAdditionalSims: ImmutableList<OrderDetails.AdditionalSim>? = null,
    monthlyTerminationText: String? = null,
    errorText: String? = null,
    onEvent: (ConfiguratorEvent) -> Unit,
) {
    if (!options.isNullOrEmpty() || additionalSims != null) {
        Info(
            info = OrderDetails.ProductInfo(title, monthlyTerminationText),
            testTagTitle = "$testTag info title",
            testTagSubtitle = "$testTag info description",
        )
        val spacing = FairTheme.spacing
        VerticalSpacer(spacing.small)
        val optionModifier = Modifier
            .padding(horizontal = spacing.medium)
            .padding(top = spacing.xSmall)

        // A variant counts as selected when any selected additional SIM has the same variant id,
        // and none are selected when selectedAdditionalSims is null. Every variant shows the
        // list's shared description and recurring price. Its test-tag index starts at 0 under
        // "multi sim", separately from the option index below.
        additionalSims?.variants?.forEachIndexed { index, variant ->
            val isSelected = selectedAdditionalSims?.any { it.variant.id == variant.id } ?: false
            SelectionBoxOption(
                data = SelectionBoxOptionData(
                    title = variant.name,
                    description = additionalSims.description,
                    price = additionalSims.recurringPrice,
                    isSelected = isSelected,
                ),
                testTags = createSelectionBoxOptionTestTags(index, "multi sim"),
                onClick = MultiSimSelectClick(onEvent, additionalSims, variant),
                modifier = optionModifier,
                onInfoClick = DetailClick(onEvent, additionalSims),
            )
            VerticalSpacer(FairTheme.spacing.medium)
        }

        if (options != null) {
            // the index runs on over all groups
            var index = 0
            // For example, two groups with 2 and 3 options give the indices 0 to 4 in order,
            // rather than 0, 1, 0, 1, 2, so the test tags stay unique within the section.
            for (group in options) {
                for (option in group.options) {
                    // All sections receive the same selectedOptionIds list, so an id is marked
                    // selected wherever it appears. A group with isSingleSelection draws
                    // radio-style boxes. Every box in the section is flagged as an error when
                    // errorText is non-null.
                    val isSelected = selectedOptionIds.contains(option.id)
                    val palette = FairThemeColors.palette
                    SelectionBoxOption(
                        data = SelectionBoxOptionData(
                            title = option.name,
                            description = option.description,
                            price = option.priceLabel,
                            priceInfo = option.priceInfo,
                            isSelected = isSelected,
                            isRadio = group.isSingleSelection,
                            hasError = errorText != null,
                        ),
                        testTags = createSelectionBoxOptionTestTags(index, testTag),
                        onClick = OptionSelectClick(onEvent, option),
                        modifier = optionModifier,
                        colors = SelectionBoxOptionColors(
                            selectedBorderColor = palette.selectedBorder,
                            unselectedBorderColor = palette.unselectedBorder,
                            checkmarkColor = palette.checkmark,
                            selectedTextColor = palette.selectedText,
                            unselectedTextColor = palette.unselectedText,
                        ),
                        onInfoClick = OptionDetailClick(onEvent, option),
                    )
                    VerticalSpacer(FairTheme.spacing.medium)
                    index++
                }
            }

            // The error text is placed once per section, after all groups.
            if (errorText != null) {
                // This message sits inside the options check. A section that has only additional
                // SIMs and no options list shows no error text, even when errorText is set.
                Text(
                    text = errorText,
                    modifier = Modifier
                        .padding(horizontal = FairTheme.spacing.medium)
                        .testTag("no option selected error"),
                    style = FairTheme.typography.bodySmall.copy(color = FairThemeColors.palette.error),
                )
            }
        }
    }
}

/**
 * The whole full-width row is clickable and emits OnPibClick with the URL as given, which may be
 * null. The icon and the text both use the primary colour.
 */
@Composable
fun PibContent(
    pibUrl: String?,
    onEvent: (ConfiguratorEvent) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onEvent(ConfiguratorEvent.OnPibClick(pibUrl)) },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val palette = FairThemeColors.palette
        Icon(
            painter = painterResource(R.drawable.ic_contract_fair_filled),
            contentDescription = stringResource(R.string.pib_link_description),
            modifier = Modifier.testTag("pib icon"),
            tint = palette.primary,
        )
        HorizontalSpacer(FairTheme.spacing.small)
        Text(
            text = stringResource(R.string.pib_link_text),
            modifier = Modifier.testTag("pib text"),
            style = FairTheme.typography.linkLarge.copy(color = palette.primary),
        )
    }
}

/**
 * The scroll state starts at uiState.scrollPosition, and each scroll change is reported through
 * OnScroll, so the position stored in the state follows the user's scrolling. The selected product
 * is placed above the bookable-options card in one scrolling column.
 */
@Composable
fun ProductChangeConfiguratorContent(
    uiState: ProductChangeConfiguratorUiState,
    onEvent: (ConfiguratorEvent) -> Unit,
    productDataState: ProductChangeConfiguratorUiState.ProductDataState,
) {
    val scrollState = rememberSavedScrollState(uiState.scrollPosition) {
        onEvent(ConfiguratorEvent.OnScroll(it.value))
    }
    val coroutineScope = rememberCoroutineScope()
    // The effect is keyed on true, so it runs once for as long as the flag stays true in the
    // composition. The animation is launched in the remembered scope, not the effect's own scope.
    // Sending ClearScrollToTop removes the effect from the composition, which would cancel a
    // coroutine owned by the effect and cut the scroll short.
    if (uiState.scrollToTop) {
        LaunchedEffect(true) {
            coroutineScope.launch { scrollState.animateScrollTo(0) }
            onEvent(ConfiguratorEvent.ClearScrollToTop)
        }
    }
    Column(
        modifier = Modifier
            .verticalScroll(scrollState)
            .fillMaxSize()
    ) {
        SelectedProductContent(productDataState.productDetailData, onEvent)
        BookableOptionContent(productDataState, onEvent)
    }
}

/**
 * Draws a titled list of PriceRow boxes where the row whose id equals selectedOptionId is shown as
 * selected. A click hands that row to onOptionSelect. The title comes from a string resource id,
 * and no subtitle tag is passed, so no description appears. Test tags combine the type and the
 * index, for example "bookable option radio termination 1" for the second termination row. Each
 * row has medium top padding, and one xLarge spacer follows the whole list.
 */
@Composable
fun SwitchWithInfo(
    options: ImmutableList<OrderDetails.PriceRow>,
    selectedOptionId: String?,
    title: Int,
    optionType: String,
    onOptionSelect: (OrderDetails.PriceRow) -> Unit,
) {
    Info(
        info = OrderDetails.ProductInfo(stringResource(title), null),
        testTagTitle = "$optionType info title",
    )
    options.forEachIndexed { index, option ->
        val spacing = FairTheme.spacing
        val modifier = Modifier
            .padding(horizontal = spacing.medium)
            .padding(top = spacing.medium)
        SelectionBoxDuration(
            data = SelectionBoxDurationData(
                option.title,
                option.description,
                option.price,
                option.priceInfo,
                selectedOptionId == option.id,
            ),
            testTags = SelectionBoxDurationTestTags(
                "bookable option radio $optionType $index",
                "bookable option name $optionType $index",
                "bookable option price $optionType $index",
                "bookable option monthly costs $optionType $index",
            ),
            onClick = { onOptionSelect(option) },
            modifier = modifier,
        )
    }
    VerticalSpacer(FairTheme.spacing.xLarge)
}
