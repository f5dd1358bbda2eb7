/*
 * Shows a bottom navigation bar and a "more" bottom sheet, driven by view-model state.
 * BottomNavigationView collects the bar state, the sheet state and a one-shot event from the view
 * model. It opens the prepaid-activation URL when that event arrives, then resets the event to
 * None. BottomNavigationLayout owns one sheet state, one coroutine scope and three focus
 * requesters, and shares them with the sheet dialog, the bar copy inside that dialog and the
 * standalone bar. Menu clicks hide the sheet before forwarding their event. moreItemClicked must
 * emit ShowBottomSheet(true) and yield before it animates the sheet open.
 */
package de.talvovio.meincongstar.core.ui.bottomnavigation

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.height
import androidx.compose.material.BottomNavigation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import de.talvovio.injection.Injector
import de.talvovio.injection.Keys
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.BottomSheetDialog
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetState
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetValue
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.rememberTalvovioBottomSheetState
import de.talvovio.meincongstar.core.ui.components.chainIf
import de.talvovio.penny.R
import kotlin.concurrent.withLock
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import obfuscated.FairTheme
import obfuscated.BottomBarUiState
import obfuscated.BottomSheetState
import obfuscated.UrlLauncher
import obfuscated.rememberCachingRefs

// Shared focus targets marking both ends of the bottom navigation.
val FocusRequester.Companion.BottomNavigationStart: FocusRequester by lazy { FocusRequester() }
val FocusRequester.Companion.BottomNavigationEnd: FocusRequester by lazy { FocusRequester() }

/**
 * Slides the bar in and out from below as uiState.isVisible changes. Focus requesters and click
 * callbacks are passed unchanged to BottomBarRowContent.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun BottomBar(
    uiState: BottomBarUiState,
    sheetState: TalvovioBottomSheetState,
    addTestTags: Boolean,
    bottomSheetFocusRequester: FocusRequester,
    logoutButtonFocusRequester: FocusRequester,
    menuItemClicked: (BottomNavEvent.NavMenuItemClicked) -> Unit,
    moreItemClicked: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The fixed height from the dimension resource lets the slide offsets below equal one full bar
    // height.
    AnimatedVisibility(
        visible = uiState.isVisible,
        modifier = Modifier.height(dimensionResource(R.dimen.bottombar_height)),
        enter = slideInVertically { it },
        exit = slideOutVertically { it },
    ) {
        // The test tag is added only when addTestTags is true. The layout passes opposite flags to
        // its two bars, so at most one of them carries the tag at a time.
        BottomNavigation(
            modifier = modifier
                .semantics { testTagsAsResourceId = true }
                .chainIf({ Modifier.testTag("test tag bottom navigation") }, addTestTags),
            backgroundColor = FairTheme.colors.backgroundInverted,
            contentColor = FairTheme.colors.backgroundInverted,
        ) {
            // BottomBarRowContent returns a function, which is invoked here with this
            // BottomNavigation's RowScope as its receiver.
            BottomBarRowContent(
                sheetState = sheetState,
                uiState = uiState,
                addTestTags = addTestTags,
                bottomSheetFocusRequester = bottomSheetFocusRequester,
                logoutButtonFocusRequester = logoutButtonFocusRequester,
                menuItemClicked = menuItemClicked,
                moreItemClicked = moreItemClicked,
            )(this)
        }
    }
}

/**
 * Connects the view model's state flows and handlers to BottomNavigationLayout, and carries out
 * the navigation side effects that the bar events request.
 */
@OptIn(ExperimentalStdlibApi::class)
@Composable
fun BottomNavigationView(
    viewModel: BottomNavigationViewModel,
) {

    val bottomBarUiState by viewModel.bottomBarUiState.collectAsState()
    val bottomSheetUiState by viewModel.bottomSheetUiState.collectAsState()

    val event by viewModel.bottomBarEvent.collectAsState()
    val context = LocalContext.current
    // Relaunches each time event changes. The reset at the end starts one more run, which lands in
    // the None branch and sets None again, so the runs stop there.
    LaunchedEffect(event, viewModel) {
        when (event) {
            BottomNavigationViewModel.BottomBarEvent.NavigateToWebPrepaidActivation -> {
                val url = context.getString(R.string.prepaid_activation_url)
                // Resolves the UrlLauncher from the injector under its lock.
                val injector = Injector.applicationScope
                val lock = Injector.lock
                // Under the injector's lock, returns the cached provider's instance for
                // UrlLauncher's key; if none is cached, it creates the dependency.
                val urlLauncher = lock.withLock {
                    // The key is derived from the Java type of UrlLauncher.
                    val type = typeOf<UrlLauncher>().javaType
                    val key = Keys[type]
                    (injector.providers[key]?.get() ?: injector.createDependency<UrlLauncher>(type, key)) as UrlLauncher
                }
                urlLauncher.launch(context, url, null)
            }

            BottomNavigationViewModel.BottomBarEvent.None -> Unit
        }
        // Setting the event back to None means a later NavigateToWebPrepaidActivation is a change
        // again, so the effect reruns and the URL opens each time it is requested.
        viewModel.bottomBarEvent.value = BottomNavigationViewModel.BottomBarEvent.None
    }

    BottomNavigationLayout(
        bottomBarUiState = bottomBarUiState,
        onBottomBarEvent = viewModel::handleBottomBarEvent,
        bottomSheetUiState = bottomSheetUiState,
        onBottomSheetEvent = viewModel::handleBottomSheetEvent,
    )
}

/**
 * Lays out the bar, plus the sheet dialog while bottomSheetUiState.isVisible. Every click path
 * launches in one shared scope, so hide() can run before the event is forwarded.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun BottomNavigationLayout(
    bottomBarUiState: BottomBarUiState,
    onBottomBarEvent: (BottomNavEvent) -> Unit,
    bottomSheetUiState: BottomSheetState,
    onBottomSheetEvent: (BottomSheetEvent) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // The sheet starts Hidden. moreItemClicked is what opens it.
    val sheetState = rememberTalvovioBottomSheetState(TalvovioBottomSheetValue.Hidden)
    // The three requesters are destructured in a fixed order: sheet content, logout button,
    // standalone bar.
    val (bottomSheetFocusRequester, logoutButtonFocusRequester, bottomBarFocusRequester) =
        FocusRequester.rememberCachingRefs()

    // The dialog exists only while the UI state says so, which is why moreItemClicked yields
    // before it animates the sheet.
    if (bottomSheetUiState.isVisible) {
        BottomSheetDialog(
            sheetState = sheetState,
            onDismiss = {
                scope.launch {
                    // Moves focus back to the bar child saved by moreItemClicked before the sheet
                    // opened.
                    bottomBarFocusRequester.restoreFocusedChild()
                }
                onBottomSheetEvent(BottomSheetEvent.BottomSheetDismissed)
            },
            modifier = Modifier.semantics { testTagsAsResourceId = true },
            bottomSheetBackgroundColor = FairTheme.colors.backgroundCanvas,
            horizontalAlignment = Alignment.CenterHorizontally,
            bottomBar = {
                BottomBar(
                    uiState = bottomBarUiState,
                    sheetState = sheetState,
                    addTestTags = sheetState.isVisible,
                    bottomSheetFocusRequester = bottomSheetFocusRequester,
                    logoutButtonFocusRequester = logoutButtonFocusRequester,
                    menuItemClicked = { bottomBarEvent ->
                        scope.launch {
                            // Hiding first, within the same coroutine, lets the sheet finish
                            // closing before the view model reacts to the menu choice.
                            sheetState.hide()
                            onBottomBarEvent(bottomBarEvent)
                        }
                    },
                    moreItemClicked = {
                        scope.launch {
                            // Shares the toggle logic with the standalone bar, so both bars open
                            // and close the same sheet state.
                            moreItemClicked(bottomBarFocusRequester, onBottomBarEvent, sheetState)
                        }
                    },
                )
            },
            sheetContent = {
                BottomSheetContent(
                    uiState = bottomSheetUiState,
                    logoutButtonFocusRequester = logoutButtonFocusRequester,
                    modifier = Modifier
                        .testTag("test tag bottom sheet")
                        .focusable()
                        .focusRequester(bottomSheetFocusRequester),
                    onEvent = { event ->
                        scope.launch {
                            // The sheet closes before its event is handed on, as with the menu
                            // items.
                            sheetState.hide()
                            onBottomSheetEvent(event)
                        }
                    }
                )
            }
        )
    }

    // The back press is intercepted only while the sheet is shown, and it only hides the sheet.
    // The rest of the time, back goes to handlers outside this layout.
    if (bottomSheetUiState.isVisible) {
        BackHandler(
            onBack = {
                scope.launch {
                    sheetState.hide()
                }
            },
        )
    }

    // The standalone bar is the only bar given bottomBarFocusRequester, so focus is saved and
    // restored on this bar and not on the dialog's copy.
    BottomBar(
        uiState = bottomBarUiState,
        sheetState = sheetState,
        addTestTags = !sheetState.isVisible,
        bottomSheetFocusRequester = bottomSheetFocusRequester,
        logoutButtonFocusRequester = logoutButtonFocusRequester,
        menuItemClicked = { bottomBarEvent ->
            scope.launch {
                // Hides any open sheet before the menu event reaches the view model.
                sheetState.hide()
                onBottomBarEvent(bottomBarEvent)
            }
        },
        moreItemClicked = {
            scope.launch {
                moreItemClicked(bottomBarFocusRequester, onBottomBarEvent, sheetState)
            }
        },
        modifier = Modifier.focusRequester(
            bottomBarFocusRequester
        ),
    )
}

// Closes the sheet when it is open or opening; otherwise saves the bar's focused child and opens the sheet.
@OptIn(ExperimentalComposeUiApi::class, ExperimentalFoundationApi::class)
suspend fun moreItemClicked(
    bottomBarFocusRequester: FocusRequester?,
    onBottomBarEvent: (BottomNavEvent) -> Unit,
    sheetState: TalvovioBottomSheetState,
) {
    // The sheet counts as open if it has settled at Expanded or is moving toward Expanded, so a
    // tap while it is still opening closes it.
    val sheetIsVisible = sheetState.getCurrentValue() == TalvovioBottomSheetValue.Expanded
        ||
        sheetState.anchoredDraggableState.targetValue == TalvovioBottomSheetValue.Expanded
    if (sheetIsVisible) {
        sheetState.hide()
        // Reports the closed sheet to the view model and returns early, so focus is not saved
        // again and the sheet is not toggled.
        onBottomBarEvent(BottomNavEvent.ShowBottomSheet(false))
        return
    }
    onBottomBarEvent(BottomNavEvent.ShowBottomSheet(true))

    // A null requester skips the save. The dismiss handler restores this saved child later.
    bottomBarFocusRequester?.saveFocusedChild()
    // Suspends once so the recomposition caused by ShowBottomSheet(true) can put BottomSheet into
    // composition (it is only composed while bottomSheetUiState.visible) before toggle() animates
    // it.
    yield()
    // toggle() is reached only when neither the current value nor the target value is Expanded.
    sheetState.toggle()
}
