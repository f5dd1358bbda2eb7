/*
 * Draws the options screen as a tab row over a horizontal pager, with one page per entry of
 * OptionsUiState.pages; each page lists booked options, then bookable ones, and optionally a
 * multi-SIM entry. The display functions act on nothing themselves: every tap becomes an
 * OptionsEvent passed up through onEvent. The OptionsView overload that takes the view model
 * collects its uiState and turns each event into a view model call or a navigation. The selected
 * page and the pager position are kept in step: selectedPageIndex drives the pager, and a page
 * reached by swiping is sent back as OnSwitchToPage.
 */
package de.talvovio.meincongstar.features.options

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp

import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.MainTheme
import de.talvovio.meincongstar.core.ui.subtitleTextStyle
import de.talvovio.meincongstar.core.ui.titleTextStyle
import de.talvovio.meincongstar.core.ui.components.SpacerRow as HorizontalSpacer
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.PromotionalView
import de.talvovio.meincongstar.core.ui.components.RoundedCornerHeadline
import de.talvovio.meincongstar.core.ui.components.StateDotComposable
import de.talvovio.meincongstar.core.ui.components.SpacerColumn as VerticalSpacer
import de.talvovio.meincongstar.core.ui.components.debounceClickable as clickable
import de.talvovio.meincongstar.core.ui.components.pagerSemantics as forPager
import de.talvovio.meincongstar.core.util.html.Html as HtmlText
import de.talvovio.meincongstar.shared.util.PriceFormatter
import de.talvovio.meincongstar.features.options.OptionsUiState.Page
import de.talvovio.penny.R
import obfuscated.defaultHorizontalMargin
import obfuscated.defaultVerticalMargin
import obfuscated.listItemVerticalMargin as smallVerticalMargin

/**
 * Shows an info icon next to a text from a string resource, used when a list section has nothing
 * to show; the icon's test tag is the given tag with the prefix "info icon ".
 */
@Composable
fun NoOptionsInfo(
    @StringRes textId: Int,
    testTag: String
) {
    Row(
        modifier = Modifier
            .padding(
                start = dimensionResource(id = R.dimen.default_horizontal_half_margin),
                end = dimensionResource(id = R.dimen.default_horizontal_half_margin),
                top = defaultVerticalMargin()
            )
            .fillMaxWidth()
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_info),
            contentDescription = "Info-Symbol",
            modifier = Modifier
                .size(32.dp)
                .testTag("info icon $testTag")
        )
        // HorizontalSpacer is SpacerRow under an import alias, so this is a fixed horizontal gap.
        HorizontalSpacer(4.dp)
        Text(
            modifier = Modifier.testTag(testTag),
            text = stringResource(id = textId),
            style = MaterialTheme.typography.subtitleTextStyle(),
            color = MaterialTheme.colors.onBackground
        )
    }
}

/**
 * Section headline drawn as a RoundedCornerHeadline in the headline colours. The padding is
 * appended to the caller's modifier, so a test tag set by the caller is kept.
 */
@Composable
fun OptionTitle(
    @StringRes textId: Int,
    modifier: Modifier
) {
    RoundedCornerHeadline(
        modifier = modifier.padding(
            start = defaultHorizontalMargin(),
            top = defaultVerticalMargin(),
        ),
        text = stringResource(id = textId),
        style = MaterialTheme.typography.titleTextStyle().copy(color = colorResource(id = R.color.headline_fg)),
        backgroundColor = colorResource(id = R.color.headline_bg_1)
    )
}

/**
 * Stateless entry point: it takes the state and the event sink, so it can be driven without a view
 * model.
 */
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun OptionsView(
    uiState: OptionsUiState,
    onEvent: (OptionsEvent) -> Unit
) {
    MainTheme {
        // ProgressLayout gets uiState.state and the same onEvent; the view functions in this file
        // never send the two error events, so those reach the handler only from outside this
        // file's views.
        ProgressLayout(
            progressState = uiState.state,
            onEvent = onEvent,
        ) {
            // The content is skipped while there are no pages, because OptionsViewContent places
            // the tab indicator at tabPositions[selectedIndex], which has no entry when there are
            // no tabs.
            if (uiState.pages.isNotEmpty()) {
                OptionsViewContent(uiState, onEvent)
            }
        }
    }
}

/**
 * Binds the screen to OptionsViewModel: it collects uiState and maps each OptionsEvent to a view
 * model call or a navigation.
 */
@Composable
fun OptionsView(
    viewModel: OptionsViewModel,
) {
    // collectAsState recomposes this function whenever the view model emits a new OptionsUiState.
    val uiState by viewModel.uiState.collectAsState()

    OptionsView(
        uiState = uiState,
        onEvent = {
            when (it) {
                is OptionsEvent.OnSwitchToPage -> {
                    // Tab taps and swipes both end here; the index is only written to the view
                    // model, and the pager moves once the new selectedPageIndex comes back in
                    // uiState.
                    viewModel.selectedIndex.value = it.index
                }

                OptionsEvent.OnErrorOkClick -> {
                    // The error OK action loads the data again.
                    viewModel.loadData()
                }

                OptionsEvent.OnErrorCancelClick -> {
                    // Cancelling the error leaves the screen by popping the back stack.
                    viewModel.navController.popBackStack()
                }

                is OptionsEvent.OnAvailableItemClicked -> {
                    // Checkout gets the contract currently held by the view model together with
                    // the tapped option.
                    viewModel.showCheckout(viewModel.contract.value!!, it.availableOption)
                }

                is OptionsEvent.OnAvailableItemFootnoteClicked -> {
                    // An option without footnotes still opens the dialog, with empty content.
                    it.availableOption.discounts.let { footnotes ->
                        val buffer = StringBuilder()
                        // Each footnote adds an h3 heading with its title, followed by its
                        // description as is. For example, footnotes ("A", "x") and ("B", "y") give
                        // "<h3>A</h3>x<h3>B</h3>y".
                        footnotes.forEach { footnote ->
                            buffer.append("<h3>")
                            buffer.append(footnote.title)
                            buffer.append("</h3>")
                            buffer.append(footnote.description)
                        }
                        // The dialog screen is reached by path, and its title, HTML content and
                        // tracking event are passed in the bundle under the keys below.
                        viewModel.navController.navigateToPath(
                            path = "full_screen_dialog",
                            bundle = Bundle().apply {
                                putString(
                                    "fullscreen dialog title",
                                    viewModel.resources.getString(R.string.footnotes_title)
                                )
                                putString(
                                    "fullscreen dialog content",
                                    buffer.toString()
                                )
                                // The tracked view path has five parts: the three fixed screen
                                // segments, then the option's title, then "Fußnote".
                                putParcelable(
                                    "fullscreen dialog tracked view event",
                                    Tracking.ViewEvent(
                                        listOf("vertrag", "optionen", "Optionsmanagement") + listOf(
                                            it.availableOption.title,
                                            "Fußnote"
                                        ),
                                    )
                                )
                            }
                        )
                    }
                }

                is OptionsEvent.OnBookedItemClicked -> {
                    // The details screen gets the booking id and the option group type, which are
                    // enough to find the booked option again.
                    val bundle = Bundle().apply {
                        putString("optionId", it.bookedOption.tariffBookingId)
                        putParcelable("optionGroupType", it.bookedOption.type)
                    }
                    // The details open on top of this screen.
                    viewModel.navController.navigateToPath(
                        path = "booked_option_details",
                        bundle = bundle
                    )
                }

                OptionsEvent.AddMultiSimClicked -> {
                    // Opens the SIM card booking screen without arguments.
                    viewModel.navController.navigateToPath("book_sim_card")
                }
            }
        }
    )
}

/**
 * Multi-SIM section at the bottom of a page: a divider, a headline and a tappable row that sends
 * AddMultiSimClicked. Its test tags include the page's group title in upper case, so each page's
 * copy can be told apart.
 */
@Composable
fun AddMultiSim(
    singlePage: Page,
    onEvent: (OptionsEvent) -> Unit,
) {
    Divider(
        modifier = Modifier.testTag(
            "book sim card divider for ${singlePage.optionGroup.title.uppercase()}"
        )
    )
    OptionTitle(
        R.string.option_book_multisim_header, modifier = Modifier.testTag(
            "book sim card title for ${singlePage.optionGroup.title.uppercase()}"
        )
    )
    // clickable here is debounceClickable under an import alias, so the whole row width takes the
    // tap.
    Row(modifier = Modifier
        .fillMaxWidth()
        .clickable { onEvent(OptionsEvent.AddMultiSimClicked) }) {
        // The icon is tinted with the primary colour to match the text next to it.
        Image(
            painter = painterResource(id = R.drawable.ic_multi_sim),
            contentDescription = "MultiSIM-Symbol",
            modifier = Modifier
                .padding(
                    start = defaultHorizontalMargin(),
                    top = defaultVerticalMargin(),
                    bottom = defaultVerticalMargin()
                )
                .size(24.dp)
                .align(Alignment.CenterVertically)
                .testTag("book sim card icon for ${singlePage.optionGroup.title.uppercase()}"),
            colorFilter = ColorFilter.tint(MaterialTheme.colors.primary)
        )
        HorizontalSpacer(8.dp)
        Text(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .testTag(
                    "book sim card text for ${singlePage.optionGroup.title.uppercase()}"
                ),
            text = stringResource(id = R.string.option_book_sim_card_button),
            style = MaterialTheme.typography.subtitle1,
            color = MaterialTheme.colors.primary
        )
    }
}

/**
 * Bookable section of a page: a headline, then either an empty-list notice or one tappable block
 * per available option. Tapping a block sends OnAvailableItemClicked, and tapping the footnote
 * icon sends OnAvailableItemFootnoteClicked.
 */
@Composable
fun AvailableOptions(
    singlePage: Page,
    onEvent: (OptionsEvent) -> Unit,
) {
    // Test tags in this section include the group title in upper case, so each page's copy can be
    // told apart.
    OptionTitle(R.string.options_available, Modifier.testTag("available options title for category ${singlePage.optionGroup.title.uppercase()}"))

    if (singlePage.availableOptions.isEmpty()) {
        NoOptionsInfo(
            R.string.bookable_options_list_empty,
            "no bookable options for category ${singlePage.optionGroup.title.uppercase()}"
        )
    } else {
        // optionIndex is needed only to leave out the divider after the last entry.
        singlePage.availableOptions.forEachIndexed { optionIndex, it ->
            Column(modifier = Modifier
                .fillMaxWidth()
                .clickable { onEvent(OptionsEvent.OnAvailableItemClicked(it)) }) {
                // Missing values become 0 and an empty string, so the price format always gets all
                // its arguments. A missing price is shown as 0; the prices come in euro cents.
                val price = PriceFormatter.formatPrice((it.chargedPriceInEuroCent ?: 0.0).toBigDecimal().movePointLeft(2))
                // The original price falls back to the charged price, then to 0. Without an
                // original price, both formatted strings are equal and the single-price text is
                // chosen below. For example, 499.0 cents becomes 4.990 after movePointLeft(2)
                // before formatting.
                val originalPrice = PriceFormatter.formatPrice((it.originalPriceInEuroCent ?: it.chargedPriceInEuroCent ?: 0.0).toBigDecimal().movePointLeft(2))
                // priceText fills the last placeholder of both price strings.
                val priceText = it.price ?: ""
                // Promotions without text are dropped.
                val promotions = it.promotions.mapNotNull { promotion -> promotion.subText }
                VerticalSpacer(defaultVerticalMargin())
                Text(
                    modifier = Modifier
                        .padding(
                            start = defaultHorizontalMargin(),
                            end = defaultHorizontalMargin()
                        )
                        .testTag("available option of type ${singlePage.optionGroup.title.uppercase()} named '${it.title}'"),
                    text = it.title,
                    color = MaterialTheme.colors.primary,
                    style = MaterialTheme.typography.subtitle1
                )
                // promotionalOffer is a nullable flag, so only an explicit true shows the
                // promotion badge; null and false take the smaller gap instead.
                if (it.promotionalOffer == true) {
                    VerticalSpacer(defaultVerticalMargin())
                    PromotionalView(
                        modifier = Modifier
                            .padding(
                                start = defaultHorizontalMargin(),
                                end = defaultHorizontalMargin()
                            )
                            .testTag(
                                "promotion icon of available option of type ${singlePage.optionGroup.title.uppercase()} named '${it.title}'"
                            )
                    )
                } else {
                    VerticalSpacer(smallVerticalMargin())
                }
                Row(
                    modifier = Modifier.padding(
                        start = defaultHorizontalMargin(),
                        end = defaultHorizontalMargin()
                    ),
                    verticalAlignment = Alignment.Top
                ) {
                    // The price line and the promotion texts stack in one column inside the padded
                    // row.
                    Column {
                        Row {
                            // The price uses the same tag, padding and style in both branches
                            // below, so tests find it by one tag either way.
                            val priceModifier = Modifier
                                .testTag(
                                    "price of available option of type ${singlePage.optionGroup.title.uppercase()} named '${it.title}'"
                                )
                                .padding(top = smallVerticalMargin(), bottom = smallVerticalMargin())
                            val priceStyle = MaterialTheme.typography.body2.copy(color = MaterialTheme.colors.onBackground)
                            // Both prices are shown only for a promotional offer whose formatted
                            // prices differ. For example, charged 499 and original 999 cents with
                            // promotionalOffer true give the two-price text; with promotionalOffer
                            // false, only the charged price is shown. The comparison is on
                            // formatted strings, so prices that format the same count as equal.
                            if (it.promotionalOffer == true && price != originalPrice) {
                                // HtmlText is the Html component under an import alias, so markup
                                // in the string resource or in priceText is rendered rather than
                                // shown literally.
                                HtmlText(
                                    text = stringResource(
                                        id = R.string.option_available_price_with_original_price,
                                        price,
                                        originalPrice,
                                        priceText
                                    ),
                                    modifier = priceModifier,
                                    style = priceStyle
                                )
                            } else {
                                HtmlText(
                                    text = stringResource(
                                        id = R.string.option_available_price,
                                        price,
                                        priceText
                                    ),
                                    modifier = priceModifier,
                                    style = priceStyle
                                )
                            }
                            HorizontalSpacer(6.dp)
                            // The 48 by 24 dp box around the 13 dp icon gives the footnote a tap
                            // area larger than the icon. Its own click sends the footnote event
                            // instead of the option click.
                            Box(modifier = Modifier
                                .clickable {
                                    onEvent(
                                        OptionsEvent.OnAvailableItemFootnoteClicked(
                                            it
                                        )
                                    )
                                }
                                .size(48.dp, 24.dp)) {
                                Image(
                                    modifier = Modifier
                                        .testTag(
                                            "footnote icon of available option of type ${singlePage.optionGroup.title.uppercase()} named '${it.title}'"
                                        )
                                        .size(13.dp)
                                        .testTag("footnote icon"),
                                    painter = painterResource(id = R.drawable.ic_footnote_primary),
                                    contentDescription = "Fußnote"
                                )
                            }
                        }
                        // One text line per promotion that has a subText, all under the price.
                        promotions.forEach { promotion ->
                            Text(
                                modifier = Modifier
                                    .padding(bottom = smallVerticalMargin())
                                    .testTag(
                                        "promotion description of available option of type ${singlePage.optionGroup.title.uppercase()} named '${it.title}'"
                                    ),
                                text = promotion,
                                style = MaterialTheme.typography.body2.copy(
                                    color = colorResource(id = R.color.promotion_description_text)
                                )
                            )
                        }
                    }
                }
            }
            // Dividers go only between entries. For example, three options get dividers after
            // index 0 and index 1, but not after index 2.
            if (optionIndex != singlePage.availableOptions.size - 1) {
                Divider(
                    modifier = Modifier.padding(horizontal = defaultHorizontalMargin())
                )
            }
        }
    }
}

/**
 * Booked section of a page: a headline, then either an empty-list notice or one tappable block per
 * booked option, showing its title, a status dot and a status text. Tapping a block sends
 * OnBookedItemClicked with that option.
 */
@Composable
fun BookedOptions(
    singlePage: Page,
    onEvent: (OptionsEvent) -> Unit,
) {
    OptionTitle(R.string.options_active, modifier = Modifier.testTag(
        "booked options title for category ${singlePage.optionGroup.title.uppercase()}"
    ))

    if (singlePage.bookedOptions.isEmpty()) {
        NoOptionsInfo(
            R.string.booked_options_list_empty,
            "no booked options for category ${singlePage.optionGroup.title.uppercase()}"
        )
    } else {
        // optionIndex is used only to leave out the divider after the last booked option.
        singlePage.bookedOptions.forEachIndexed { optionIndex, it ->
            Column(modifier = Modifier
                .fillMaxWidth()
                .clickable { onEvent(OptionsEvent.OnBookedItemClicked(it)) }) {
                Text(
                    modifier = Modifier
                        .padding(
                            start = defaultHorizontalMargin(),
                            end = defaultHorizontalMargin(),
                            top = defaultVerticalMargin()
                        )
                        .testTag(
                            "booked option of type ${singlePage.optionGroup.title.uppercase()} named '${it.title}'"
                        ),
                    text = it.title,
                    color = MaterialTheme.colors.primary,
                    style = MaterialTheme.typography.subtitle1
                )
                VerticalSpacer(8.dp)
                Row(
                    modifier = Modifier.padding(
                        start = defaultHorizontalMargin(),
                        end = defaultHorizontalMargin(),
                        bottom = defaultVerticalMargin()
                    ),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The dot and the text below both come from the same it.status, so they always
                    // show the same state.
                    StateDotComposable(
                        status = it.status,
                        modifier = Modifier
                            .size(12.dp)
                            .testTag(
                                "icon of booked option of type ${singlePage.optionGroup.title.uppercase()} named '${it.title}'"
                            )
                    )
                    HorizontalSpacer(6.dp)
                    Text(
                        modifier = Modifier.testTag(
                            "status text of booked option of type ${singlePage.optionGroup.title.uppercase()} named '${it.title}'"
                        ),
                        text = stringResource(id = it.status.nameResId, ""),
                        color = MaterialTheme.colors.onBackground,
                        style = MaterialTheme.typography.body2
                    )
                }
            }
            // Same rule as for available options: a divider between entries, none after the last
            // one.
            if (optionIndex != singlePage.bookedOptions.size - 1) {
                Divider(
                    modifier = Modifier.padding(horizontal = defaultHorizontalMargin())
                )
            }
        }
    }
}

/**
 * Tab row plus pager for all pages. Tab taps and swipes are reported only as OnSwitchToPage; the
 * position shown always follows uiState.selectedPageIndex.
 */
@Composable
fun OptionsViewContent(
    uiState: OptionsUiState,
    onEvent: (OptionsEvent) -> Unit
) {
    val selectedIndex = uiState.selectedPageIndex
    val groups = uiState.pages
    // initialPage is read only when the pager state is first created. The page count lambda reads
    // groups.size each time, so the count follows later changes to the pages.
    val pagerState = rememberPagerState(initialPage = selectedIndex) { groups.size }


    // Runs again each time selectedIndex changes, so a tab tap moves the pager once the new index
    // arrives in uiState.
    LaunchedEffect(key1 = selectedIndex) {
        // Skips the scroll when the index is past the last page, for example right after the list
        // of pages has shrunk.
        if (selectedIndex < groups.size) {
            pagerState.scrollToPage(selectedIndex)
        }
    }
    // Reports a page reached by swiping as a page switch
    remember(pagerState.currentPage) {
        // This block runs on first composition and whenever currentPage changes. On first
        // composition, currentPage equals initialPage, which is selectedIndex, so no event is sent
        // then.
        val currentPage = pagerState.currentPage
        // After a scroll caused by a tab tap, currentPage already equals selectedIndex, so only a
        // swipe sends a new event and no loop of events arises.
        if (currentPage != selectedIndex) {
            onEvent(OptionsEvent.OnSwitchToPage(currentPage))
        }
    }
    Column(modifier = Modifier.fillMaxSize()) {
        // In a light theme, selected and unselected tabs share onBackground; in a dark theme, the
        // selected tab uses primary and the others use onSurface.
        val selectedTabColor = if (MaterialTheme.colors.isLight) {
            MaterialTheme.colors.onBackground
        } else {
            MaterialTheme.colors.primary
        }

        val unselectedTabColor = if (MaterialTheme.colors.isLight) {
            MaterialTheme.colors.onBackground
        } else {
            MaterialTheme.colors.onSurface
        }
        // The indicator is placed from uiState's selectedPageIndex, not from the pager's current
        // page, so during a swipe it moves only after the index has come back.
        TabRow(
            selectedTabIndex = selectedIndex,
            modifier = Modifier.testTag("tab selection"),
            backgroundColor = MaterialTheme.colors.error,
            contentColor = unselectedTabColor,
            indicator = { tabPositions ->
                TabRowDefaults.Indicator(
                    modifier = Modifier.tabIndicatorOffset(tabPositions[selectedIndex]),
                    color = MaterialTheme.colors.error
                )
            },
            divider = ComposableSingletons.OptionsViewKt.OptionsViewLambda
        ) {
            // Each tab's label is its group title in upper case. The selected tab draws it as a
            // rounded headline, and the others draw it as plain text in the unselected colour.
            groups.forEachIndexed { index, option ->
                Tab(
                    selected = selectedIndex == index,
                    onClick = {
                        onEvent(OptionsEvent.OnSwitchToPage(index))
                    },
                    modifier = Modifier.testTag(
                        "tab for category '${
                            option.optionGroup.title.uppercase()
                        }'"
                    ),
                    text = {
                        if (selectedIndex == index) {
                            RoundedCornerHeadline(
                                modifier = Modifier.testTag(
                                    "text of tab for category '${
                                        option.optionGroup.title.uppercase()
                                    }'"
                                ),
                                text = option.optionGroup.title.uppercase(),
                                style = MaterialTheme.typography.h6.copy(
                                    color = colorResource(id = R.color.headline_fg)
                                ),
                                backgroundColor = colorResource(id = R.color.headline_bg_3)
                            )
                        } else {
                            Text(
                                modifier = Modifier.testTag(
                                    "text of tab for category '${
                                        option.optionGroup.title.uppercase()
                                    }'"
                                ),
                                text = option.optionGroup.title.uppercase(),
                                style = MaterialTheme.typography.h6.copy(color = unselectedTabColor)
                            )
                        }
                    },
                    selectedContentColor = selectedTabColor,
                    unselectedContentColor = unselectedTabColor
                )
            }
        }
        // weight(1f) gives the pager all the height left below the tab row.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .forPager(pagerState)
                .weight(1f)
                .testTag("option groups view pager")
        ) { index ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
            ) {
                // index comes from the pager, whose page count is groups.size, so it stays within
                // the list.
                val singlePage = groups[index]
                BookedOptions(
                    singlePage,
                    onEvent = onEvent
                )

                // Booked options come first on each page, then this gap, then the bookable
                // options.
                VerticalSpacer(8.dp)

                AvailableOptions(
                    singlePage,
                    onEvent = onEvent
                )
                // The multi-SIM entry is one flag for the whole screen, so it shows on every page
                // or on none.
                if (uiState.showAddMultiSim) {
                    VerticalSpacer(32.dp)
                    AddMultiSim(
                        singlePage,
                        onEvent = onEvent
                    )
                }
            }
        }
    }
}
