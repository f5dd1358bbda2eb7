package obfuscated

import android.view.View

/**
 * The click on link number [index] of a text, handed to [callback].
 */
class LinkAction(private val callback: LinkCallback, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        callback.onLinkClick(index)
    }
}
