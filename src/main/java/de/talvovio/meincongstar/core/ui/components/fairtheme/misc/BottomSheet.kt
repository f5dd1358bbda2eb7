/*
 * Renders a modal bottom sheet in two layers. BottomSheet wraps TalvovioBottomSheetLayout in a
 * transparent container and draws its own panel with rounded top corners, with a drag handle above
 * the caller's content. Back presses hide the sheet through the shared TalvovioBottomSheetState.
 * BottomSheetDialog hosts that sheet in a full-screen Compose Dialog and pins an optional bottom
 * bar beneath it. After each composition it applies the window settings built by
 * BottomSheetDialogWindowEffect: no dim, no shadow and themed system bars.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.misc

import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogWindowProvider
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.meincongstar.core.util.SetSoftInputMode
import kotlinx.coroutines.launch
import androidx.compose.ui.window.DialogProperties
import obfuscated.FairTheme

@Composable
fun BottomSheet(
    sheetState: TalvovioBottomSheetState,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    bottomSheetBackgroundColor: Color = FairTheme.colors.sheetBackground,
    draggerColor: Color = FairTheme.colors.sheetDragger,
    horizontalAlignment: Alignment.Horizontal = Alignment.CenterHorizontally,
    sheetContent: @Composable ColumnScope.() -> Unit,
) {
    // The scope is remembered across recompositions and cancelled when BottomSheet leaves
    // composition, which also cancels a hide that is still running.
    val coroutineScope = rememberCoroutineScope()

    // The back callback is registered only while the sheet is visible, so a back press on a hidden
    // sheet goes to the next handler instead.
    if (sheetState.isVisible) {
        BackHandler {
            // The back callback is not a coroutine, so the hide is launched on the remembered
            // scope; onDismiss is not called here directly.
            coroutineScope.launch {
                sheetState.hide()
            }
        }
    }

    // The sheet container stays transparent; the content draws its own rounded background
    TalvovioBottomSheetLayout(
        modifier = modifier,
        sheetState = sheetState,
        sheetElevation = 0.dp,
        sheetBackgroundColor = Color.Transparent,
        horizontalAlignment = horizontalAlignment,
        onDismiss = onDismiss,
    ) {
        val spacing = FairTheme.spacing
        // The panel has padding at the top and sides but none at the bottom, so sheetContent
        // reaches the panel's lower edge.
        Column(
            Modifier
                .fillMaxWidth()
                .background(
                    color = bottomSheetBackgroundColor,
                    shape = RoundedCornerShape(topStart = spacing.cornerRadius, topEnd = spacing.cornerRadius),
                )
                .padding(start = spacing.contentPadding, top = spacing.contentPadding, end = spacing.contentPadding),
            content = {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = spacing.draggerPadding, bottom = spacing.contentPadding),
                    horizontalArrangement = Arrangement.Center,
                ) {
                    // The handle row adds draggerPadding above the handle and contentPadding below
                    // it, which separates the handle from sheetContent.
                    Dragger(draggerColor = draggerColor)
                }
                sheetContent()
            },
        )
    }
}

@Composable
fun BottomSheetDialog(
    sheetState: TalvovioBottomSheetState,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    properties: DialogProperties = DialogProperties(usePlatformDefaultWidth = false),
    bottomSheetBackgroundColor: Color = FairTheme.colors.sheetBackground,
    draggerColor: Color = FairTheme.colors.sheetDragger,
    horizontalAlignment: Alignment.Horizontal = Alignment.CenterHorizontally,
    bottomBar: @Composable () -> Unit = {},
    sheetContent: @Composable () -> Unit,
) {
    // Resize mode shrinks the window when the keyboard opens; together with the bottom safeDrawing
    // inset, this keeps the sheet above the keyboard.
    SetSoftInputMode(mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

    // The lifecycle state is collected, so this recomposes on each change. Below STARTED the
    // Dialog leaves composition and its window is removed, and it is created again once the owner
    // is started.
    if (LocalLifecycleOwner.current.lifecycle.currentStateFlow.collectAsState().value >= Lifecycle.State.STARTED) {
        // Dismissal goes through the sheet's own onDismiss
        Dialog(onDismissRequest = {}, properties = properties) {
            // The safe cast yields null if the parent is not a DialogWindowProvider; the window
            // effect then does nothing.
            val dialogWindowProvider = LocalView.current.parent as? DialogWindowProvider
            // SideEffect runs the returned lambda after every successful composition, so the
            // window settings are applied again each time.
            SideEffect(
                BottomSheetDialogWindowEffect(
                    window = dialogWindowProvider?.window,
                    isDarkTheme = true,
                )
            )
            FairThemeContainer {
                Box(
                    modifier = modifier
                        .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
                        .fillMaxSize(),
                    contentAlignment = Alignment.BottomCenter,
                ) {
                    Column(verticalArrangement = Arrangement.Bottom) {
                        // weight(1f, fill = true) gives the sheet all the height left after
                        // bottomBar is measured, so the bar stays pinned below the sheet.
                        BottomSheet(
                            sheetState = sheetState,
                            onDismiss = onDismiss,
                            modifier = Modifier.weight(1f, fill = true),
                            bottomSheetBackgroundColor = bottomSheetBackgroundColor,
                            draggerColor = draggerColor,
                            horizontalAlignment = horizontalAlignment,
                            sheetContent = {
                                Column {
                                    sheetContent()
                                }
                            },
                        )
                        bottomBar()
                    }
                }
            }
        }
    }
}

/**
 * The window setup is returned as a lambda rather than run at once, so the caller decides when it
 * runs; with a null window the lambda does nothing.
 */
internal fun BottomSheetDialogWindowEffect(
    window: Window?,
    isDarkTheme: Boolean,
): () -> Unit = {
    window?.let { window ->
        window.setDimAmount(0f)
        // With zero dim and zero elevation, the screen behind is not darkened and the dialog casts
        // no shadow.
        window.setElevation(0f)
        window.setWindowAnimations(-1)

        // A full-screen window lets the Box fill the screen, so BottomCenter alignment places the
        // sheet at the bottom edge.
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        // This flag is needed for the window to draw the navigation and status bar colors set
        // next.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.setNavigationBarColor(FairTheme.colors.navigationBarColor.toArgb())
        window.setStatusBarColor(FairTheme.colors.statusBarColor.toArgb())

        val windowInsetsController =
            WindowCompat.getInsetsController(window, window.decorView)
        // The caller passes true, so both bars get isAppearanceLight set to false and the system
        // draws light icons for dark bar backgrounds.
        windowInsetsController.isAppearanceLightNavigationBars =
            !isDarkTheme
        windowInsetsController.isAppearanceLightStatusBars =
            !isDarkTheme
    }
}
