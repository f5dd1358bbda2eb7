/*
 * Models what the web view screen shows: a loading indicator, a URL to load, or an error with a
 * retry action. The classes implement value equality by hand, so the StateFlow built from them
 * skips consecutive states that are equal.
 */
package de.talvovio.meincongstar.core.webview

sealed class WebViewState {
    /**
     * isFirstUrlLoading is part of equality, so a change in that flag alone still emits a new
     * state.
     */
    class UrlState(val url: String, val isFirstUrlLoading: Boolean) : WebViewState() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UrlState) return false

            if (url != other.url) return false
            if (isFirstUrlLoading != other.isFirstUrlLoading) return false

            return true
        }

        override fun hashCode(): Int {
            var result = url.hashCode()
            result = 31 * result + isFirstUrlLoading.hashCode()
            return result
        }

        override fun toString(): String =
            "WebViewState(url=$url, isFirstUrlLoading=$isFirstUrlLoading)"
    }

    /**
     * retryAction can only be the data object CreateWebTokenAction, so any two ErrorRetryState
     * instances are equal.
     */
    class ErrorRetryState(val retryAction: WebViewViewModel.WebViewRetryAction.CreateWebTokenAction) :
        WebViewState() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ErrorRetryState) return false

            if (retryAction != other.retryAction) return false

            return true
        }

        override fun hashCode(): Int = retryAction.hashCode()
        override fun toString(): String = "WebViewErrorRetryState(retryAction=$retryAction)"
    }

    data object LoadingState : WebViewState() {
        override fun toString(): String = "WebViewLoadingState"
    }
}
