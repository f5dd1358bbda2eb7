/*
 * Switch whose track is a layered drawable: a base icon, a fill icon and a label drawable that
 * renders the on/off text inside the track. Padding and text settings are moved from the view into
 * the label drawable during init. Every change of checked state, enabled state or main color
 * re-tints the layers through updateColors. Until setMainColor supplies a non-zero color, no
 * tinting happens.
 */
package de.talvovio.meincongstar.features.options.mixer

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.SwitchCompat

import de.talvovio.meincongstar.shared.util.DrawableUtil
import de.talvovio.penny.R

class TurboSwitch @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = R.attr.switchStyle
) : SwitchCompat(context, attrs, defStyle) {

    private var mainColor: Int = 0

    private val labelDrawable: SwitchLabelDrawable
    private val baseIcon: Drawable
    private val fillIcon: Drawable
    private val trackLayers: LayerDrawable

    init {
        // The built-in text is turned off because labelDrawable draws it inside the track instead.
        showText = false
        splitTrack = false

        labelDrawable = SwitchLabelDrawable()
        labelDrawable.setTextColor(currentTextColor)
        labelDrawable.setTextSize(textSize)
        labelDrawable.setTextOn(textOn)
        labelDrawable.setTextOff(textOff)

        // The view's padding becomes the label's text padding and is then zeroed, so the track
        // fills the whole view.
        labelDrawable.setTextPadding(Rect(paddingLeft, paddingTop, paddingRight, paddingBottom))

        setPadding(0, 0, 0, 0)

        thumbDrawable = DrawableUtil.getDrawable(context, 2131231063)

        baseIcon = DrawableUtil.getDrawable(context, R.drawable.ic_mixer_switch)
        fillIcon = DrawableUtil.getDrawable(context, R.drawable.ic_mixer_switch_fill)
        // Layer order matters: the fill is drawn over the base icon, and the label is drawn on top
        // of both.
        trackLayers = LayerDrawable(arrayOf(baseIcon, fillIcon, labelDrawable))

        trackDrawable = trackLayers
    }

    private fun updateColors() {
        // Zero means no color set yet. Because CompoundButton can call setChecked or setEnabled
        // before this class's init runs, this check also keeps the drawables from being touched
        // early.
        if (mainColor == 0) return

        DrawableUtil.tint(baseIcon, mainColor)

        if (isEnabled) {
            trackLayers.alpha = 255
            labelDrawable.alpha = 255
            DrawableUtil.tint(thumbDrawable, mainColor)
        } else {
            // Disabled switches use 80% opacity (204 of 255) and a gray thumb.
            val alpha = (0.8f * 255).toInt()
            trackLayers.alpha = alpha
            labelDrawable.alpha = alpha
            DrawableUtil.tint(thumbDrawable, Color.GRAY)
        }

        // The fill shows the main color only when the switch is both checked and enabled;
        // otherwise it is gray.
        if (isChecked && isEnabled) {
            DrawableUtil.tint(fillIcon, mainColor)
        } else {
            DrawableUtil.tint(fillIcon, Color.GRAY)
        }
    }

    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        updateColors()
    }

    /**
     * Skips no-op updates. A null value is applied as unchecked. Jumping drawables to their
     * current state makes model-driven changes appear without the thumb animation.
     */
    fun setCheckedFromModelChange(checked: Boolean?) {
        if (checked == isChecked) return
        setChecked(checked == true)
        jumpDrawablesToCurrentState()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        updateColors()
    }

    fun setMainColor(mainColor: Int) {
        this.mainColor = mainColor
        updateColors()
    }

    private companion object {

    }
}
