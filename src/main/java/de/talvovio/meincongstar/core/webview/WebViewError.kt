/*
 * Describes the two ways a page load can fail, an HTTP status or a WebView resource error, as a
 * sealed type so a when over it is exhaustive. Both classes compare by their fields rather than by
 * identity.
 */
package de.talvovio.meincongstar.core.webview

import android.net.Uri
import android.webkit.WebResourceError

sealed class WebViewError {
    class HttpError(val statusCode: Int) : WebViewError() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is HttpError) return false

            if (statusCode != other.statusCode) return false

            return true
        }

        override fun hashCode(): Int = statusCode.hashCode()

        override fun toString(): String = "HttpError(statusCode=$statusCode)"
    }

    class ResourceError(val error: WebResourceError, val uri: Uri) : WebViewError() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ResourceError) return false

            if (error != other.error) return false
            if (uri != other.uri) return false

            return true
        }

        override fun hashCode(): Int {
            // Combines both fields as 31 times the error's hash plus the uri's hash, matching the
            // two fields equals compares.
            var result = error.hashCode()
            result = 31 * result + uri.hashCode()
            return result
        }

        override fun toString(): String = "ResourceError(error=$error, uri=$uri)"
    }
}
