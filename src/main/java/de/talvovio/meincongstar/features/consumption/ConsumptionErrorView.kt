/*
 * Inflates a fixed error layout into this vertical linear layout and exposes its title and
 * description text views, either directly or through setters that replace their text.
 */
package de.talvovio.meincongstar.features.consumption

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import de.talvovio.penny.R

class ConsumptionErrorView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val titleView: TextView
    private val descriptionView: TextView

    init {
        // Passing this as the root attaches the inflated children to this view, so the lookups
        // below find them inside it; both fields are assigned here because they are non-null vals.
        val view = inflate(this.context, R.layout.consumption_error_view, this)
        titleView = view.findViewById(R.id.consumption_error_title)
        descriptionView = view.findViewById(R.id.consumption_error_description)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Orientation is forced after inflation, so any orientation set from XML attributes is
        // overridden.
        orientation = VERTICAL
    }

    fun getTitle() = titleView
    fun getDescription() = descriptionView

    fun setDescription(description: String?) {
        descriptionView.text = description
    }

    fun setTitle(title: String?) {
        titleView.text = title
    }
}
