/*
 * Disposable effect result: on dispose, a held WebView is first handed to onDestroy and then
 * destroyed, while a null reference does nothing.
 */
package obfuscated

import android.webkit.WebView
import kotlin.jvm.internal.Ref
import androidx.compose.runtime.DisposableEffectResult as DisposableResult

class WebViewDisposer(
    val onDestroy: (WebView) -> Unit,
    val viewRef: Ref.ObjectRef<WebView?>,
) : DisposableResult {
    override fun dispose() {
        viewRef.element?.let {
            onDestroy(it)
            it.destroy()
        }
    }
}
