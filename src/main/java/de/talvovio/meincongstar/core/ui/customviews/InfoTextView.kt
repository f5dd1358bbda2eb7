/*
 * Info box made of an icon, a text and an optional button, all inflated from one layout in the
 * constructor. Most properties have setters that store the value and push it straight to the child
 * views, so they can be set in any order after construction. The button hides itself when its text
 * is null or blank. While externalAction is true, the button gets a tinted external-link drawable.
 */
package de.talvovio.meincongstar.core.ui.customviews

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isGone
import de.talvovio.penny.R
import obfuscated.DrawableBindingAdapter

class InfoTextView : RelativeLayout {
  /**
   * The initial value is only stored, because the setter does not run for it; the shown icon stays
   * as the layout defines it until this is assigned.
   */
  public var infoIcon: Drawable? =
    ResourcesCompat.getDrawable(resources, R.drawable.ic_info, context.theme)
    public set(value) {
      field = value
      infoIconView.setImageDrawable(value)
    }

  public var button: Button

  public var buttonText: CharSequence? = ""
    public set(value) {
      field = value
      button.text = value
      // E.g. null, empty or all-space text hides the button; any other text shows it.
      button.isGone = value.isNullOrBlank()
      // The external-link drawable is reapplied on each text change while externalAction is true.
      if (externalAction) {
        DrawableBindingAdapter.setDrawableColored(
          button,
          ResourcesCompat.getDrawable(button.context.resources, R.drawable.ic_external_tintable, button.context.theme),
          R.color.talvovio_secondary_button_text
        )
      }
    }

  public var externalAction: Boolean = true
    public set(value) {
      field = value
      button.text = buttonText
      // Only a true value applies the drawable; false leaves the button's current drawables as
      // they are.
      if (value) {
        DrawableBindingAdapter.setDrawableColored(
          button,
          ResourcesCompat.getDrawable(button.context.resources, R.drawable.ic_external_tintable, button.context.theme),
          R.color.talvovio_secondary_button_text
        )
      }
    }

  public var onButtonClickListener: (() -> Unit)? = null
    public set(value) {
      field = value
      // The lambda is wrapped at assignment time, so assigning null still leaves a listener on the
      // button that does nothing.
      button.setOnClickListener { value?.invoke() }
    }

  public var extraIconPadding: Float = 0f
    public set(value) {
      field = value
      // Zero or negative values leave the text's left margin untouched; positive values are
      // truncated to pixels, e.g. 8.9f gives 8.
      if (value > 0f) {
        (textView.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
          value.toInt(),
          0,
          0,
          0
        )
      }
    }

  public val text: CharSequence?
    get() = textView.text

  public var withBorder: Boolean = false
    public set(value) {
      field = value
      background = if (value) {
        ContextCompat.getDrawable(context, R.drawable.border)
      } else {
        null
      }
      // The padding is applied on all four sides whether or not the border is shown.
      val padding = resources.getDimension(R.dimen.default_horizontal_half_margin).toInt()
      setPadding(
        padding,
        padding,
        padding,
        padding,
      )
    }

  private val infoIconView: ImageView
  private val textView: TextView

  /**
   * Passes 0 as the default style attribute, so no theme default style is looked up beyond the
   * given attrs.
   */
  public constructor(context: Context, attrs: AttributeSet) : super(context, attrs, DEFAULT_VALUE) {
    inflate(context, R.layout.info_text, this)
    // Each child id must exist in the inflated layout; a missing one throws during construction.
    infoIconView = findViewById<ImageView>(R.id.info_mandatory_icon)!!
    textView = findViewById<TextView>(R.id.info_text_mandatory)!!
    button = findViewById<Button>(R.id.info_button)!!
  }

  public fun setText(textResId: Int?) {
    with (textView) {
      // A null or zero resource id hides the text instead of showing it.
      if (textResId != null && textResId != 0) {
        setText(textResId)
        this.visibility = View.VISIBLE
      } else {
        this.visibility = View.GONE
      }
    }
  }

  public fun setButtonTextAppearance(appearance: Int) {
    button.setTextAppearance(appearance)
  }
  public fun setText(text: CharSequence?) {
    // Unlike the resource overload, this never changes visibility; the SPANNABLE buffer type lets
    // spans be changed later.
    textView.setText(text, TextView.BufferType.SPANNABLE)
  }

  private companion object {
    private const val DEFAULT_VALUE: Int = 0
  }
}
