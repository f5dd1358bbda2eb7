/*
 * Relays a screen's view lifecycle events to the screen's own callbacks and does the resume and
 * pause housekeeping around them. onStateChanged logs each event and sends it to a private
 * handler. On resume the screen's toolbar becomes the activity's support action bar, the bottom
 * bar visibility is set, every registered BaseScreenViewModel gets onActive, and innerOnResume may
 * be launched. Pause clears the action bar and menu filter again, so resume and pause come in
 * pairs. On destroy the observer unregisters itself.
 */
package de.talvovio.meincongstar.core.ui

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import de.talvovio.meincongstar.core.ui.bottomnavigation.BottomNavigationViewModel
import androidx.lifecycle.viewModelScope
import de.talvovio.meincongstar.core.util.launchCatching
import de.talvovio.penny.R
import obfuscated.AppLogger
import obfuscated.ConfigProvider
import obfuscated.ToolbarMenuFilter
import obfuscated.ToolbarMenuItemClickListener

/**
 * Handles the view lifecycle events of a [BaseScreen] and forwards them to the screen's
 * callbacks. On resume it also sets up the toolbar and the bottom navigation.
 */
@ExperimentalMaterialApi
@ExperimentalAnimationApi
class BaseScreenLifecycleObserver(private val screen: BaseScreen) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, lifecycleEvent: Lifecycle.Event) {
        AppLogger.log("Received lifecycle event $lifecycleEvent for view lifecycle owner of ${screen::class.java.name}")
        // ON_CREATE and ON_ANY fall into the empty else branch, so they are only logged.
        when (lifecycleEvent) {
            Lifecycle.Event.ON_START -> onStart()
            Lifecycle.Event.ON_RESUME -> onResume()
            Lifecycle.Event.ON_PAUSE -> onPause()
            Lifecycle.Event.ON_STOP -> onStop()
            Lifecycle.Event.ON_DESTROY -> {
                // Removing the observer after the destroy handler runs keeps it from staying
                // registered on a lifecycle that has ended.
                onDestroy()
                // Removes observer
                source.lifecycle.removeObserver(this)
            }
            else -> {}
        }
    }

    private fun onStart() {
        screen.onStart()
    }

    private fun onResume() {
        // Toolbar setup runs only when the screen has a toolbar; with a null toolbar, control goes
        // straight to the bottom navigation update.
        screen.toolbar?.let {
            val activity = screen.activity
            val title = screen.toolbarTitle
            with(activity) {
                setSupportActionBar(it)
                supportActionBar?.run {
                    setTitle(title)
                    // The up arrow is shown only when the activity view model's canNavigateBack
                    // returns true.
                    setDisplayHomeAsUpEnabled(activity.viewModel.canNavigateBack())
                    setHomeAsUpIndicator(R.drawable.ic_back_white)
                    // The debug long-click listener is attached only when the config enables the
                    // debug menu; otherwise the toolbar keeps its existing long-click listener.
                    val debugMenuEnabled = ConfigProvider.getConfig().debugMenuEnabled
                    if (debugMenuEnabled) {
                        with(it) {
                            setOnLongClickListener(
                                DebugMenuLongClickListener(
                                    activity
                                )
                            )
                        }
                    }
                }
                // menuFilter is set here and reset to null in onPause, so it refers only to the
                // screen that is currently resumed.
                menuFilter = ToolbarMenuFilter(screen)
                with(it) {
                    setOnMenuItemClickListener(ToolbarMenuItemClickListener(screen))
                    setNavigationOnClickListener {
                        screen.handleBack()
                    }
                }
            }
        }

        // Update bottom navigation view accordingly to the screen-value
        val bottomNavigationViewModel =
            screen.bottomNavigationViewModel as BottomNavigationViewModel
        bottomNavigationViewModel.bottomBarVisible.value = screen.isTopBarVisible


        val baseViewModel = screen.getBaseViewModel()
        val isBackNavigable = screen.isBackNavigable()

        // Let the ViewModels know that there is someone observing the data
        BaseScreenViewModel.getViewModels().forEach {
            it.onActive()
        }

        // Only launched for logged-in users
        if (isBackNavigable && baseViewModel.authRepository.isAuthenticated()) {
            // innerOnResume runs only for back-navigable screens with an authenticated user,
            // inside the view model's scope and through launchCatching.
            launchCatching({ baseViewModel.innerOnResume() }, baseViewModel.viewModelScope)
        }
        // The screen's own onResume runs last, after the toolbar, bottom bar and view models have
        // been set up.
        screen.onResume()
    }

    private fun onPause() {
        screen.toolbar?.let {
            screen.activity.run {
                // Clearing the support action bar on pause releases the toolbar, so the next
                // screen's onResume can install its own.
                setSupportActionBar(null)
                menuFilter = null
            }
        }

        val baseViewModel = screen.getBaseViewModel()

        BaseScreenViewModel.getViewModels().forEach {
            it.javaClass
        }

        screen.onHide()
    }

    private fun onStop() {
        screen.onDestroyView()
    }

    private fun onDestroy() {
        screen.onShow()
    }
}
