/*
 * Row view for a link entry, made of a name text and an optional icon marking that the link leaves
 * the app. The child views are looked up in onFinishInflate, so the other methods must only run
 * after inflation finishes.
 */
package de.talvovio.meincongstar.shared.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import de.talvovio.meincongstar.shared.util.DrawableUtils
import de.talvovio.penny.R

class UrlItemView(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    lateinit var nameView: TextView
    lateinit var leavingAppIcon: ImageView

    /**
     * A subject of 0 clears a rule. This removes the icon's parent-right and parent-end alignment
     * and the name's left-of and start-of anchors, then places the icon directly to the right of
     * the name.
     */
    fun applyIconLayoutRules() {
        val iconLayoutParams = leavingAppIcon.layoutParams as LayoutParams
        iconLayoutParams.addRule(ALIGN_PARENT_RIGHT, 0)
        iconLayoutParams.addRule(RIGHT_OF, nameView.id)
        val nameLayoutParams = nameView.layoutParams as LayoutParams
        nameLayoutParams.addRule(LEFT_OF, 0)
        iconLayoutParams.addRule(ALIGN_PARENT_END, 0)
        nameLayoutParams.addRule(START_OF, 0)
    }

    /**
     * @param show if true will show the icon which is indicating that the app is leaving the package.
     */
    fun setLeavingAppIconVisible(show: Boolean) {
        val visibility = if (show) VISIBLE else GONE
        leavingAppIcon.visibility = visibility
    }

    /**
     * Takes a string resource id, not text.
     */
    fun setName(newName: Int) {
        nameView.setText(newName)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        nameView = findViewById(R.id.list_item_url_name)!!
        leavingAppIcon = findViewById(R.id.list_item_url_leaving_app_icon)!!
        // Tints the external-link drawable with the primary color; if the lookup returns null, the
        // icon keeps the image set by the layout.
        ContextCompat.getDrawable(context, R.drawable.ic_external_tintable)?.run {
            leavingAppIcon.setImageDrawable(DrawableUtils.tint(this, ContextCompat.getColor(context, R.color.talvovio_primary)))
        }
    }
}
