/*
 * Text button labelled with a more-details string, with an arrow drawable on its right that
 * animates between two states. The constructor builds expand and collapse animators that drive the
 * drawable's level. onFinishInflate sets the text, sizes the arrow to the text height and attaches
 * it. toggleIndicator starts the animator that matches the current state and then flips the flag.
 */
package de.talvovio.meincongstar.core.ui.customviews

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.provider.Settings
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import de.talvovio.penny.R

class MoreDetailButton : AppCompatTextView {
  private val arrowDrawable: Drawable?
  private val expandAnimator: ObjectAnimator
  private val collapseAnimator: ObjectAnimator

  private var expanded: Boolean = false

  public constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
    // Scales the resource duration by the system animator scale, which defaults to 1; e.g. 300 ms
    // at scale 0.5 gives 150 ms, and scale 0 gives 0.
    val animFactor = Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f)
    val animTime = (resources.getInteger(R.integer.default_animation_time) * animFactor).toInt()
    // mutate gives this view its own drawable state, so level changes do not reach other users of
    // the same resource.
    arrowDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_down_rotate, null)?.mutate()
    if (arrowDrawable == null) {
      error("Required value was null.")
    }
    // The level runs from 0 to 10000, the full range a drawable level takes.
    expandAnimator = ObjectAnimator.ofInt(arrowDrawable, "level", 0, 10000).apply {
      setDuration(animTime.toLong())
    }
    collapseAnimator = ObjectAnimator.ofInt(arrowDrawable, "level", 10000, 0).apply {
      setDuration(animTime.toLong())
    }
  }

  private fun sizeDrawableToText(drawable: Drawable) {
    val textRect = Rect()
    // Only the first character is measured, so the arrow's height matches that glyph's bounds.
    val text = text[0].toString()
    paint.getTextBounds(text, 0, text.length, textRect)

    val originalTextHeight = textRect.height().toFloat()
    val drawableWidth = drawable.intrinsicWidth.toFloat()
    val drawableHeight = drawable.intrinsicHeight.toFloat()
    // E.g. text 30 px high and a 40 by 60 drawable give a ratio of 0.5, so the drawable becomes 20
    // by 30.
    val scaleRatio = originalTextHeight / drawableHeight

    drawable.setBounds(0, 0, (drawableWidth * scaleRatio).toInt(), (drawableHeight * scaleRatio).toInt())
  }

  /** Turns the arrow to the other state: it points down while collapsed and up while expanded. */
  fun toggleIndicator() {
    if (expanded) collapseAnimator.start() else expandAnimator.start()
    expanded = !expanded
  }

  override fun onFinishInflate() {
    super.onFinishInflate()
    val arrowDrawable = this@MoreDetailButton.arrowDrawable
    if (arrowDrawable == null) {
      error("Required value was null.")
    }
    // The text is set before sizing because the measurement reads the current text.
    setText(R.string.more_details)
    sizeDrawableToText(arrowDrawable)
    expanded = false
    // setCompoundDrawables uses the bounds set just above, unlike the variant that applies
    // intrinsic sizes.
    setCompoundDrawables(null, null, arrowDrawable, null)
  }

  companion object
}
