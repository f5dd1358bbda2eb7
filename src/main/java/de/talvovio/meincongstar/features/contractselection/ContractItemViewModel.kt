/*
 * Builds the display state for one contract card in the contract selection list: its avatar,
 * background, highlight flag and horizontal margin. The avatar comes from an RX stream of avatar
 * files. Each file is decoded on the io scheduler, falls back to a placeholder, and is delivered
 * as LiveData on the main thread. For a highlighted card, construction wires the background
 * GradientDrawable to three ValueAnimators. The animators are declared before background because
 * property initializers run in declaration order.
 */
package de.talvovio.meincongstar.features.contractselection

import android.animation.ValueAnimator
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.compose.ui.graphics.Color as ColorValue
import androidx.compose.ui.graphics.toArgb
import androidx.core.content.res.ResourcesCompat as ColorResources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData as ValueLiveData

import de.talvovio.meincongstar.core.network.mars.contracts.ContractSummaryDto as ContractDetailsState
import de.talvovio.meincongstar.features.contracts.avatar.AvatarModel
import de.talvovio.meincongstar.features.main.mars.MSISDN
import de.talvovio.meincongstar.shared.util.RXLiveData
import de.talvovio.penny.R

import java.time.format.DateTimeFormatter


import rx.android.schedulers.AndroidSchedulers as UiThreadSchedulers
import rx.schedulers.Schedulers

class ContractItemViewModel(
    val resources: Resources,
    val contractSummary: ContractDetailsState,
    val dateTimeFormatter: DateTimeFormatter,
    val suppressHighlight: Boolean,
    avatarModel: AvatarModel,
    highlight: Boolean?,
    withMargin: Boolean,
) {

    companion object {
        /**
         * One interpolator instance is shared by every animator of every item.
         */
        val interpolator = AccelerateDecelerateInterpolator()
    }

    /**
     * Stroke width runs from the base dimension to double and back, starting after 950 ms and
     * lasting 500 ms. With a 2 px base it goes 2 → 4 → 2.
     */
    val strokeAnimator = ValueAnimator.ofInt(
        resources.getDimensionPixelSize(R.dimen.contract_selection_suggestion_stroke_width),
        resources.getDimensionPixelSize(R.dimen.contract_selection_suggestion_stroke_width) * 2,
        resources.getDimensionPixelSize(R.dimen.contract_selection_suggestion_stroke_width)
    ).apply {
        interpolator = ContractItemViewModel.interpolator
        startDelay = 950
        duration = 500
    }

    /**
     * Counts from 0 up to the resource maximum; the ripple listener derives alpha and gradient
     * radius from this count.
     */
    val rippleAnimator = ValueAnimator.ofInt(
        0,
        resources.getInteger(R.integer.contract_selection_suggestion_anim_ripple_max_expansion_count)
    ).apply {
        interpolator = ContractItemViewModel.interpolator
        startDelay = 950
        duration = 500
    }

    /**
     * Fades from the ripple color to transparent between 1280 ms and 1530 ms. The stroke and
     * ripple animators end at 1450 ms, so the fade overlaps their last 170 ms.
     */
    val colorAnimator = ValueAnimator.ofArgb(
        resources.getColor(R.color.contract_selection_suggestion_ripple_color, null),
        ColorValue.Transparent.toArgb()
    ).apply {
        interpolator = ContractItemViewModel.interpolator
        startDelay = 1280
        duration = 250
    }

    /**
     * Null when the summary has no msisdn; then no avatar stream is subscribed.
     */
    val avatarId = contractSummary.msisdn?.let { MSISDN(it.areaCode, it.cli) }

    val placeholderAvatar =
        ColorResources.getDrawable(resources, R.drawable.contractselection_avatar, null)

    val avatarDrawable: LiveData<Drawable> = if (avatarId == null) {
        ValueLiveData(placeholderAvatar)
    } else {
        RXLiveData(
            avatarModel
                .observeAvatar(avatarId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map {
                    // A null avatar and a file that fails to decode both map to the placeholder,
                    // so the stream emits a drawable for each item.
                    if (it != null) {
                        val bitmap = BitmapFactory.decodeFile(it.path)
                        if (bitmap != null) {
                            BitmapDrawable(resources, bitmap)
                        } else {
                            placeholderAvatar
                        }
                    } else {
                        placeholderAvatar
                    }
                }
                .observeOn(UiThreadSchedulers.mainThread()),
            true
        )
    }

    /**
     * Only means an MSISDN exists; the shown drawable may still be the placeholder.
     */
    val hasAvatar = avatarId != null

    /**
     * A null highlight counts as false, and suppressHighlight overrides a true one.
     */
    val isHighlighted = !suppressHighlight && (highlight == true)

    // Highlighted cards get an animated stroke and ripple; the animations start right away.
    val background: Drawable =
        if (!isHighlighted) ColorDrawable(0) else {
            val strokeColor = ColorResources.getColor(resources, R.color.secondary, null)

            GradientDrawable().apply {
                gradientType = GradientDrawable.RADIAL_GRADIENT
                gradientRadius = 1000f
                setGradientCenter(0.5f, 0.5f)
                setStroke(
                    resources
                        .getDimensionPixelSize(R.dimen.contract_selection_suggestion_stroke_width),
                    strokeColor,
                )
                cornerRadius =
                    resources.getDimensionPixelSize(R.dimen.default_card_radius).toFloat()

                // Each frame re-applies the stroke color as tint, then sets the stroke width to
                // the animated value.
                strokeAnimator.addUpdateListener { anim ->
                    setTint(strokeColor)
                    setStroke(anim.animatedValue as Int, strokeColor)
                }
                strokeAnimator.start()

                rippleAnimator.addUpdateListener {
                    // Alpha and radius scale with the ripple count. At a count of 3, alpha is 120
                    // and the radius is the center diameter plus 7.5 px.
                    alpha = it.animatedValue as Int * 40
                    gradientRadius =
                        resources
                            .getDimensionPixelSize(R.dimen.contract_selection_suggestion_anim_ripple_center_diameter)
                            .toFloat() + it.animatedValue as Int * 2.5f
                }
                rippleAnimator.start()

                colorAnimator.addUpdateListener {
                    // Moving the tint toward transparent fades the highlight at the end of the
                    // sequence.
                    setTint(it.animatedValue as Int)
                }
                colorAnimator.start()
            }
        }

    /**
     * Zero when withMargin is false.
     */
    val horizontalMargin = if (withMargin) resources.getDimensionPixelSize(R.dimen.default_horizontal_margin) else 0
}
