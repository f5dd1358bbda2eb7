/*
 * Vertical list of check-mark rows, one inflated per text entry, with a divider drawable between
 * rows. Each setter stores its style value and then calls applyStyles. applyStyles walks all
 * current rows and applies the text color, the icon (tinted when a color was set) and the icon
 * size. Because setItems also calls applyStyles after rebuilding the rows, styles and items can be
 * set in any order.
 */
package de.talvovio.meincongstar.core.ui.customviews

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import de.talvovio.penny.R
import obfuscated.DrawableBindingAdapter
import obfuscated.ServiceLocator

class CheckMarkListView : LinearLayout {
  private var icon: Drawable? = null

  /**
   * A flag marks a colour that was never set; while unset, each row keeps what its item layout defines.
   */
  private var iconColor: Int = NO_VALUE

  /**
   * Needed because the sentinel -1 is itself a valid ARGB color (opaque white), so the value alone
   * cannot show whether a color was given.
   */
  private var iconColorSet: Boolean = false

  /**
   * -1 means no size was given; rows then keep the icon size from their item layout.
   */
  private var iconSize: Float = NO_VALUE.toFloat()

  private var textColor: Int = NO_VALUE

  private var textColorSet: Boolean = false

  public constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    orientation = VERTICAL
    val drawable = ServiceLocator.Drawables.getDrawable(context, R.drawable.empty_divider)
    dividerDrawable = drawable
    showDividers = SHOW_DIVIDER_MIDDLE
    // In the layout editor, two sample rows are shown as a preview.
    if (isInEditMode) {
      setItems(listOf("item 1", "item 2"))
    }
  }

  private fun applyStyles() {
    children.forEach { item ->
      val content = item.findViewById<TextView>(R.id.check_mark_list_item_content)
      val iconView = item.findViewById<ImageView>(R.id.check_mark_list_item_icon)

      if (textColorSet) {
        content.setTextColor(textColor)
      }

      // Rows keep their layout's icon until setIcon provides a drawable.
      icon?.run {
        val tintedDrawable: Drawable = if (iconColorSet) {
          DrawableBindingAdapter.tint(this, iconColor)
        } else {
          this
        }
        iconView.setImageDrawable(tintedDrawable)
      }

      // Skips resizing for this row only; the loop still moves on to the next row.
      if (iconSize == NO_VALUE.toFloat()) {
        return@forEach
      }

      // The size is in pixels and truncated, and the existing layout params are changed in place;
      // e.g. 24.7f gives a 24 by 24 icon.
      iconView.layoutParams.height = iconSize.toInt()
      iconView.layoutParams.width = iconSize.toInt()
    }
  }

  public fun setIcon(drawable: Drawable?) {
    // Null is ignored, so a previously set icon is kept.
    if (drawable != null) {
      icon = drawable
      applyStyles()
    }
  }

  public fun setIconColor(iconColor: Int) {
    this.iconColor = iconColor
    iconColorSet = true
    applyStyles()
  }

  public fun setIconSize(size: Float?) {
    if (size != null) {
      iconSize = size
      applyStyles()
    }
  }

  public fun setItems(entries: List<CharSequence>) {
    // Old rows are removed first, so repeated calls replace the list rather than append to it.
    removeAllViews()
    entries.forEach { entry ->
      val itemView = View.inflate(context, R.layout.check_mark_list_item, null)
      val labelView = itemView.findViewById<TextView>(R.id.check_mark_list_item_content)
      labelView.text = entry
      addView(itemView)
    }
    applyStyles()
  }

  public fun setTextColor(textColor: Int) {
    this.textColor = textColor
    textColorSet = true
    applyStyles()
  }

  private companion object {
    private const val NO_VALUE: Int = -1
  }
}
