/*
 * Shows a web page inside an Android WebView in Compose, driven by a view model's UI state. The
 * public composable builds that view model from its arguments, pops the navigation stack on a
 * cancelled activity result, and forwards activity resumes to it. It also lifts window security
 * only while on screen, then renders a spinner, the web view or a retry dialog. The internal
 * overload creates the WebView once, reports history changes upward and keeps the instance for
 * back navigation and disposal. If the WebView cannot be constructed, a blank view is shown and
 * the page opens outside the app instead.
 */
package de.talvovio.meincongstar.core.webview

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.res.stringResource
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.dialog.FairThemeDialog
import de.talvovio.meincongstar.core.util.HttpHeaderUtil
import de.talvovio.meincongstar.core.util.SoftInputMode
import de.talvovio.penny.R

import obfuscated.ActivityResultEvent
import obfuscated.AppLogger
import obfuscated.FairTheme

@Composable
fun TalvovioWebView(
	url: String,
	isWebTokenRequired: Boolean = false,
	closeWebViewWhenWebProcessIsFinished: Boolean = false,
	onUrlChange: (url: String, isCheckout: Boolean) -> Unit = { _, _ -> }
) {
	val baseScreen = LocalScreen.current
	val activity = baseScreen.activity
	// The bundle factory is remembered per url and flag combination, so recompositions with the
	// same arguments hand over the same lambda instance.
	val viewModel by baseScreen.createViewModel(
		WebViewViewModel::class,
		null,
		remember(url, isWebTokenRequired, closeWebViewWhenWebProcessIsFinished) {
			{
				Bundle().apply {
					putString("argument_web_view_url", url)
					putBoolean("argument_web_view_requires_web_token", isWebTokenRequired)
					putBoolean("argument_web_view_close_when_process_is_finished", closeWebViewWhenWebProcessIsFinished)
				}
			}
		}
	)
	val lifecycleOwner = baseScreen.viewLifecycleOwner
	// Only a cancelled activity result leaves the screen; other result codes are ignored.
	LaunchedEffect(viewModel, lifecycleOwner) {
		activity.viewModel.eventChannel.events.collect { result ->
			if (result is ActivityResultEvent && result.resultCode == Activity.RESULT_CANCELED) {
				viewModel.navController.popBackStack()
			}
		}
	}

	// Remembered once; it reads the viewModel delegate when onResume fires, not when the observer
	// is created.
	val lifecycleObserver = remember {
		object : DefaultLifecycleObserver {
			override fun onResume(owner: LifecycleOwner) {
				super.onResume(owner)
				viewModel.onResume(activity)
			}
		}
	}

	SoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
	// The window stays unsecured while the WebView is shown
	LaunchedEffect(viewModel) {
		// The effect can run again if viewModel changes, but the same observer object is added
		// each time.
		activity.lifecycle.addObserver(lifecycleObserver)
		baseScreen.setSecureWindow(secure = false)
	}
	// Keyed on Unit, so the observer is removed and the secure window restored only when this
	// composable leaves the composition.
	DisposableEffect(Unit) {
		onDispose {
			activity.lifecycle.removeObserver(lifecycleObserver)
			baseScreen.setSecureWindow(secure = true)
		}
	}

	val state by viewModel.uiState.collectAsState()
	// Any other state renders nothing.
	when (val uiState = state) {
		WebViewState.LoadingState -> {
			LoadingView()
		}
		is WebViewState.UrlState -> {
			TalvovioWebView(
				state = uiState,
				onInitialLoadingStart = viewModel::onInitialLoadingStart,
				onInitialLoadingFinish = viewModel::onInitialLoadingFinish,
				// Clears the WebView cache and its cookies
				onDisposeView = viewModel::onDisposeView,
				onWebViewIsNotAvailable = {
					// Without a usable WebView the current page is opened in the browser instead
					val currentUrl = viewModel.urlState.value ?: viewModel.url
					viewModel.urlLauncher.launch(activity, currentUrl, null, null)
				},
				shouldOverrideUrlLoading = { uri ->
					viewModel.webViewUrlHandler.onUrlIntercepted(activity, uri ?: return@TalvovioWebView false)
				},
				onUrlChange = { newUrl, isCheckout ->
					onUrlChange(newUrl, isCheckout)
					viewModel.urlState.value = newUrl
				},
				onErrorReceive = viewModel::onErrorReceive
			)
		}
		is WebViewState.ErrorRetryState -> {
			FairThemeDialog(
				text = stringResource(R.string.error_dialog_message),
				onConfirm = {
					viewModel.run {
						// Clears the stored error before building the URL again, so the screen
						// leaves the retry state.
						when(uiState.retryAction) {
							WebViewViewModel.WebViewRetryAction.CreateWebTokenAction -> {
								errorState.value = null
								createUrl(isAuthorizationRetry = false)
							}
						}
					}
				},
				onCancel = viewModel::handleCancellation,
			)
		}
		else -> { }
	}
}

@Composable
internal fun TalvovioWebView(
	state: WebViewState.UrlState,
	onInitialLoadingStart: () -> Unit,
	onInitialLoadingFinish: () -> Unit,
	onDisposeView: (webView: WebView) -> Unit,
	onWebViewIsNotAvailable: () -> Unit,
	shouldOverrideUrlLoading: (Uri?) -> Boolean,
	onUrlChange: (url: String, isCheckout: Boolean) -> Unit,
	onErrorReceive: (error: WebViewError) -> Unit,
) {
	// Ref to access the webView instance
	var webView: WebView? = null
	// Enables the back handler while the webview can go back
	var canGoBackOnWeb by remember { mutableStateOf(false) }
	// The loading view is drawn after the AndroidView in the same Box, so it covers the page while
	// the first URL loads.
	Box(modifier = androidx.compose.ui.Modifier.fillMaxSize()) {
		AndroidView(
			modifier = androidx.compose.ui.Modifier.fillMaxSize()
				.testTag("test tag talvovio web view"),
			factory = { context ->
				try {
					// Reported before construction, so the loading state is set even when the
					// WebView constructor throws.
					onInitialLoadingStart()
					WebView(context).apply {
						id = R.id.web_view
						layoutParams = ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT
						)
						clipToOutline = true
						webViewClient = WebViewCallbackClient(
							onInitialLoadingFinish = onInitialLoadingFinish,
							onHistoryUpdated = { canGoBack, url ->
								url?.let { onUrlChange(it, !canGoBack) }
								canGoBackOnWeb = canGoBack
							},
							urlFilter = shouldOverrideUrlLoading,
							onErrorReceive = onErrorReceive
						)
						// JavaScript and DOM storage are turned on and a custom user agent is set
						// before the first load.
						settings.apply {
							javaScriptEnabled = true
							domStorageEnabled = true
							databaseEnabled = true
							userAgentString =
								HttpHeaderUtil.buildUserAgent()
						}
						// The factory runs once per view, so a later change of state.url does not
						// trigger another load here.
						loadUrl(state.url)
						webView = this
					}
				} catch (e: Exception) {
					onWebViewIsNotAvailable()
					AppLogger.e(e, "No WebView installed")
					// A plain empty View keeps AndroidView supplied; it is never stored as
					// webView, so it is not passed to disposal or back navigation.
					android.view.View(context)
				}
			},
			update = {
				// Ensure the webView instance is saved
				// This instance is used for back navigation and clearing when this view is disposed
				(it as? WebView)?.let { webViewInstance ->
					webView = webViewInstance
				}
			}
		)

		// On first load loading view
		if (state.isFirstUrlLoading) {
			LoadingView()
		}
		// Hands the WebView to onDisposeView when leaving the composition
		DisposableEffect(Unit) {
			onDispose {
				// Runs only if a real WebView was stored; otherwise nothing is disposed.
				webView?.let(onDisposeView)
			}
		}
		// Handles the android back press
		BackHandler(canGoBackOnWeb) { webView?.goBack() }
	}
}

@Composable
private fun LoadingView() {
	// Fills the space with the theme background, so it fully hides whatever lies beneath it.
	Box(
		modifier = androidx.compose.ui.Modifier.fillMaxSize()
			.background(color = FairTheme.colors.background),
		contentAlignment = Alignment.Center
	) {
		CircularProgressIndicator(
			color = FairTheme.colors.primary
		)
	}
}
