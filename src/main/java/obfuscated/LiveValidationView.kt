package obfuscated

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import de.talvovio.penny.R

/**
 * A vertical checklist of input rules: a subclass lays out its containers, adds one row
 * (check_mark_list_item) per rule to them, and marks row i of a container with the result of
 * rule i whenever the input changes.
 */
abstract class LiveValidationView(context: Context, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet) {

    init {
        orientation = VERTICAL
    }

    /** Adds a row showing each rule's text to [container], in the order of the rules. */
    protected fun List<Pair<Int, (String) -> Boolean>>.addRules(container: LinearLayout) {
        forEach { (text, _) ->
            // Inflated without a parent; the row is attached by addView below.
            val row = inflate(context, R.layout.check_mark_list_item, null)
            row.findViewById<TextView>(R.id.check_mark_list_item_text)!!.setText(text)
            container.addView(row)
        }
    }

    /** Marks this rule row as met or not met. */
    protected fun View.updateRule(isMet: Boolean) {
        val icon = if (isMet) R.drawable.ic_valid else R.drawable.ic_invalid
        findViewById<ImageView>(R.id.check_mark_list_item_icon)!!.setImageDrawable(ContextCompat.getDrawable(context, icon))
    }
}
