/*
 * Passes a view to ViewSupport.prepare and does no other work.
 */
package obfuscated

import android.view.View

object ViewHelper {
    fun prepareView(view: View) {
        ViewSupport.prepare(view)
    }
}
