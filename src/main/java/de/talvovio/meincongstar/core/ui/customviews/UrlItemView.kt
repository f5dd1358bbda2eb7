/*
 * A list row that, once inflated, finds its name label and icon and sets the icon to the
 * external-link drawable tinted with the secondary colour.
 */
package de.talvovio.meincongstar.core.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import de.talvovio.penny.R
import obfuscated.DrawableTint

class UrlItemView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    lateinit var nameView: TextView
    lateinit var leavingAppIcon: ImageView

    override fun onFinishInflate() {
        super.onFinishInflate()

        nameView = findViewById(R.id.list_item_url_name)
        leavingAppIcon = findViewById(R.id.list_item_url_leaving_app_icon)

        // If the drawable cannot be loaded, the icon keeps whatever its layout set.
        ContextCompat.getDrawable(context, R.drawable.fair_external_link)?.let {
            leavingAppIcon.setImageDrawable(DrawableTint.tint(it, ContextCompat.getColor(context, R.color.secondary)))
        }
    }

    /**
     * Takes a string resource id, not text, and works only after onFinishInflate has assigned
     * nameView.
     */
    fun setName(newName: Int) {
        nameView.setText(newName)
    }
}
