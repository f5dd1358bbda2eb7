/*
 * Builds a vertical list of check-marked rows, each inflated from an item layout holding a text
 * and an icon. At construction, styled attributes supply an optional text array plus the icon
 * drawable, icon size, icon tint and text colour, with -1 marking "unset". Rows come from the XML
 * text array or from the public setters. addItems and setItemsWithColors append, while setItems
 * clears first. The same drawable instance is set on every row's icon.
 */
package de.talvovio.meincongstar.shared.ui.customviews

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import de.talvovio.penny.R.styleable as Styleables
import de.talvovio.penny.R.id as ViewIds
import de.talvovio.meincongstar.shared.util.DrawableUtils
import de.talvovio.penny.R

class CheckMarkListView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attributeSet) {

    private var iconDrawable: Drawable? = null
    /**
     * Because -1 as a colour int is opaque white (0xFFFFFFFF), a white tint or text colour is
     * treated as unset in addListItem.
     */
    private var iconSize: Float = -1f
    private var iconTint: Int = -1
    private var textColor = -1

    init {
        readAttributes(context, attributeSet, defStyleAttr, 0)
    }

    private fun addListItem(item: CharSequence) {
        // The row is inflated without a parent, so its root's layout_ attributes are dropped and
        // addView gives it default LinearLayout params.
        val v = View.inflate(context, R.layout.check_mark_list_item, null)
        v.findViewById<TextView>(ViewIds.check_mark_list_item_text)!!.text = item

        if (textColor != -1) {
            v.findViewById<TextView>(ViewIds.check_mark_list_item_text)!!.setTextColor(textColor)
        }

        iconDrawable?.let {
            if (iconTint != -1) {
                DrawableUtils.tint(it, iconTint)
            }
            v.findViewById<ImageView>(ViewIds.check_mark_list_item_icon)!!.setImageDrawable(it)
        }

        if (iconSize != -1f) {
            // Width and height are both set to the size in pixels, truncated, so 24.6 becomes 24.
            v.findViewById<ImageView>(ViewIds.check_mark_list_item_icon)!!.layoutParams.height = iconSize.toInt()
            v.findViewById<ImageView>(ViewIds.check_mark_list_item_icon)!!.layoutParams.width = iconSize.toInt()
        }

        addView(v)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        configureLayout()
        // Attributes are then read by their index in the styleable array, from 0 to 4.
        val a = context.theme.obtainStyledAttributes(attrs, Styleables.CheckMarkListView, defStyleAttr, defStyleRes)
        var textArray: Array<CharSequence>? = null
        try {
            textArray = a.getTextArray(0)
            iconDrawable = DrawableUtils.getDrawableAttribute(context, a, 1)
            // getDimension returns pixels already scaled by display density.
            iconSize = a.getDimension(3, -1f)
            iconTint = a.getColor(2, -1)
            textColor = a.getColor(4, -1)
        } finally {
            a.recycle()
        }
        // items are added after all attributes are read so they get the configured icon and colors
        textArray?.forEach {
            addListItem(it)
        }
    }

    private fun configureLayout() {
        orientation = VERTICAL
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.empty_divider)
        // SHOW_DIVIDER_MIDDLE puts the empty divider only between rows, not before the first or
        // after the last.
        showDividers = SHOW_DIVIDER_MIDDLE
    }


    /*----------------------------------------*
     *                                        *
     *             P U B L I C                *
     *                                        *
     *----------------------------------------*/

    fun setItemsWithColors(@ColorInt iconTint: Int, @ColorInt textColor: Int, items: List<String>) {
        // The text colour applies to rows added from now on, and existing rows keep theirs.
        this.textColor = textColor
        addItems(iconTint, items)
    }


    fun addItems(@ColorInt iconTint: Int, items: List<String>) {
        this.iconTint = iconTint
        // The shared drawable is tinted here and again in addListItem for each row.
        iconDrawable?.let { DrawableUtils.tint(it, iconTint) }
        for (item in items) {
            addListItem(item)
        }
    }

    fun setItems(items: List<String>) {
        // Only the rows are cleared; icon tint and text colour from earlier calls still apply.
        removeAllViews()

        for (item in items) {
            addListItem(item)
        }
    }

}
