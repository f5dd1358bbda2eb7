/*
 * Builds a horizontal consumption bar entirely in code: one segment for a single volume, or one
 * segment per step when given cumulative step boundaries. Both public entry points go through
 * generate, which creates a container weighted by the total (the last cumulative value) and turns
 * the consumed percentage into an absolute pivot. It then walks the boundaries recursively; for
 * each step it works out how much of that step lies below the pivot and stacks a bar of one or two
 * tinted drawables above a row of number labels. The only stored value is the manufacturer check,
 * evaluated once when the object is first used.
 */
package de.talvovio.meincongstar.features.consumption

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import de.talvovio.meincongstar.shared.util.DrawableUtils
import de.talvovio.penny.R

import java.util.Locale

import kotlin.math.min

/**
 * This kotlin object is only a helper to encapsulate the heavy graphical logic behind the consumption steps view.
 * There are two different purposes for this view.
 *  1) show multiple steps, given as cumulative step sizes
 *  2) show the progress of only one volume consumption, i.e. one step
 *
 */
object ConsumptionStepsViewGenerator {

    /**
     * Records what a bar segment represents, so the tint logic can treat consumed and remaining
     * parts differently when disabled.
     */
    private enum class BackgroundType {
        NOT_STARTED, REST, CONSUMED
    }

    /**
     * Evaluated once per process; devices whose manufacturer string matches skip the negative end
     * padding that recentres step labels.
     */
    private val isDoroDevice = Build.MANUFACTURER.startsWith("Doro", ignoreCase = true)

    /**
     * Returns a single full-width background when the step is untouched or fully used, otherwise
     * two backgrounds: the consumed part followed by the remainder. For example, 40.0 on a middle
     * step in steps mode gives consumption_step and consumption_step_rest.
     */
    private fun stepBackgrounds(
            consumedPercent: Double,
            useUniformLabels: Boolean,
            isFirstStep: Boolean,
            isLastStep: Boolean
    ): List<Pair<Int, BackgroundType>> {

        // Exact comparisons work because computePercent returns exactly 0.0 or 100.0 when the
        // pivot lies outside the step.
        val isNotConsumedAtAll = consumedPercent == 0.0
        val isConsumedCompletely = consumedPercent == 100.0

        return when {
            isNotConsumedAtAll || isConsumedCompletely -> {
                listOf(
                        when {
                            isConsumedCompletely -> when {
                                isFirstStep && isLastStep -> Pair(R.drawable.consumption_step_begin_end, BackgroundType.CONSUMED)
                                isFirstStep -> Pair(R.drawable.consumption_step_begin, BackgroundType.CONSUMED)
                                isLastStep -> Pair(R.drawable.consumption_step_end, BackgroundType.CONSUMED)
                                else -> Pair(R.drawable.consumption_step, BackgroundType.CONSUMED)
                            }
                            else -> when {
                                // Checked before the begin/end cases, so in steps mode an
                                // untouched first step always uses the rest drawable, even when it
                                // is also the last step.
                                isFirstStep && !useUniformLabels -> Pair(R.drawable.consumption_step_rest, BackgroundType.REST)
                                isFirstStep && isLastStep -> Pair(R.drawable.consumption_step_not_started_begin_end, BackgroundType.NOT_STARTED)
                                isFirstStep -> Pair(R.drawable.consumption_step_not_started_begin, BackgroundType.NOT_STARTED)
                                isLastStep -> Pair(R.drawable.consumption_step_not_started_end, BackgroundType.NOT_STARTED)
                                else -> Pair(R.drawable.consumption_step_not_started, BackgroundType.NOT_STARTED)
                            }
                        })
            }
            else -> {
                listOf(if (isFirstStep) {
                    Pair(R.drawable.consumption_step_begin, BackgroundType.CONSUMED)
                } else Pair(R.drawable.consumption_step, BackgroundType.CONSUMED),

                        if (useUniformLabels) {
                            if (isLastStep) {
                                Pair(R.drawable.consumption_step_not_started_end, BackgroundType.REST)
                            } else Pair(R.drawable.consumption_step_not_started, BackgroundType.REST)
                        } else {
                            if (isLastStep) {
                                Pair(R.drawable.consumption_step_rest_end, BackgroundType.REST)
                            } else Pair(R.drawable.consumption_step_rest, BackgroundType.REST)
                        })
            }
        }
    }

    /**
     * A single-element list makes the total equal to initialVolumeBytes and produces exactly one
     * step.
     */
    @JvmStatic
    fun createVolumeView(context: Context, initialVolumeBytes: Long, consumedPercentTotal: Float, enabled: Boolean): View {
        // we can pass one size to the view and just show the volume
        return generate(context, listOf(initialVolumeBytes), consumedPercentTotal, true, enabled)
    }

    @JvmStatic
    fun createStepsView(
            context: Context,
            totalStepSizes: List<Long>,
            consumedPercentTotal: Float,
            enabled: Boolean
    ): View {
        // Sizes are cumulative boundaries, e.g. [100, 300, 1000] yields steps of 100, 200 and 700.
        return generate(context, totalStepSizes, consumedPercentTotal, false, enabled)
    }

    private fun generate(
            context: Context,
            totalStepSizes: List<Long>,
            consumedPercentTotal: Float,
            useUniformLabels: Boolean,
            enabled: Boolean
    ): View {
        return buildContainer(context, totalStepSizes).apply {
            // Long times Float is computed in Float before widening. Example: total 1000 at 25%
            // gives a pivot of 250.
            val pivot = (totalSize(totalStepSizes) * consumedPercentTotal / 100).toDouble()
            // Only influences the tint of remaining segments when the view is disabled.
            val isMultiStep = totalStepSizes.size > 1

            // walks the cumulative step sizes and builds one step layout per step
            tailrec fun buildSteps(
                    totalStepSizes: h.a.a.c<Long>,
                    isFirstStep: Boolean = true,
                    previousStep: Long = 0L,
                    sumOfStepsSoFar: Long = 0L,
                    viewsSoFar: h.a.a.c<View> = h.a.a.a.a()
            ): List<View> {
                // Stops once every boundary has been consumed and returns the views collected so
                // far in step order.
                if (totalStepSizes.isEmpty()) {
                    return viewsSoFar
                }
                val currentStep = totalStepSizes.first()
                // Turns the cumulative boundary into the size of this step; previousStep starts at
                // 0, so the first step equals its own boundary.
                val relativeStepSize = currentStep - previousStep
                val isLastStep = totalStepSizes.size == 1

                // Example: pivot 250 on the step from 100 to 300 (sum 100, size 200) gives (250 -
                // 100) / 200 * 100 = 75%.
                val consumedPercent = computePercent(pivot, relativeStepSize, sumOfStepsSoFar)

                val stepLayout = buildStepLayout(context, relativeStepSize, isLastStep).apply {
                    // Exhaustion is judged on the total, so once it reaches 100% every step is
                    // tinted with the limit colour.
                    addView(buildStepBar(context, consumedPercent, useUniformLabels, isFirstStep, isLastStep, consumedPercentTotal >= 100, enabled, isMultiStep))
                    addView(buildLabelContainer(context, sumOfStepsSoFar, relativeStepSize, consumedPercent, isFirstStep, isLastStep, useUniformLabels, enabled))
                }

                // The current boundary becomes the next previousStep and the running sum grows by
                // this step, so sumOfStepsSoFar always equals the previous boundary.
                return buildSteps(
                        totalStepSizes.o0(0),
                        false,
                        currentStep,
                        sumOfStepsSoFar + relativeStepSize,
                        viewsSoFar.add(stepLayout))
            }

            // Each step layout is weighted by its size against a container weight sum equal to the
            // total, so widths are proportional to step sizes.
            buildSteps(h.a.a.a.c(totalStepSizes)).forEach {
                addView(it)
            }
        }
    }

    private fun buildStepBar(
            context: Context,
            stepConsumedPercent: Double,
            useUniformLabels: Boolean,
            isFirstStep: Boolean,
            isLastStep: Boolean,
            isExhausted: Boolean,
            enabled: Boolean,
            isMultiStep: Boolean
    ): LinearLayout {
        val usedInPercentForStep = min(100.0, stepConsumedPercent)
        val backgrouds = stepBackgrounds(usedInPercentForStep, useUniformLabels, isFirstStep, isLastStep)
        // A single background fills the bar with weight 100; with two, the first takes the
        // consumed percent and the second, via the flip below, the rest, e.g. 75 and 25.
        var weightSum = if (backgrouds.size == 1) 100.0 else usedInPercentForStep

        return LinearLayout(context).apply {
            id = R.id.consumption_step_bar_layout
            layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    context.resources.getDimension(R.dimen.consumption_bar_height).toInt()
            )
            // A sum of 100 makes the segment weights act as percentages of the bar width.
            setWeightSum(100f)
            orientation = HORIZONTAL

            backgrouds.map { (backgroundResourceId, backgroundType) ->
                View(context).apply {
                    id = R.id.consumption_step_bar

                    layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weightSum.toFloat())
                    background = ContextCompat.getDrawable(context, backgroundResourceId)?.apply {
                        // Exhaustion overrides everything; when disabled, consumed parts are
                        // always greyed, remaining parts only in multi-step bars, and not-started
                        // parts never; enabled bars keep their drawable colours.
                        val tintResId = when {
                            isExhausted -> R.color.talvovio_consumption_limit_exceeded
                            !enabled -> when (backgroundType) {
                                BackgroundType.CONSUMED -> R.color.talvovio_consumption_disabled
                                BackgroundType.REST -> when {
                                    isMultiStep -> R.color.talvovio_consumption_disabled // if is multi step use disabled color
                                    else -> null
                                }
                                else -> null
                            }
                            else -> null
                        }

                        tintResId?.let {
                            DrawableUtils.tint(this, ContextCompat.getColor(context, it))
                        }
                    }

                    // Runs as each segment is created inside the eager map, so the second segment
                    // receives 100 minus the first segment's weight.
                    weightSum = 100 - weightSum
                }
            }.forEach { bar ->
                addView(bar)
            }
        }
    }

    private fun buildContainer(context: Context, totalStepSizes: List<Long>): LinearLayout {
        return LinearLayout(context).apply {
            id = R.id.consumption_bar
            layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Matches the sum of the step weights, because the relative sizes add up to the last
            // boundary.
            setWeightSum(totalSize(totalStepSizes).toFloat())
            orientation = LinearLayout.HORIZONTAL
            // Clipping is disabled so end labels shifted by negative padding can draw past their
            // step's bounds.
            clipChildren = false
            clipToPadding = false
        }
    }

    private fun createLabelView(context: Context, enabled: Boolean, useUsedLook: Boolean): TextView {
        return TextView(context).apply {
            // Equal weights let a start label and an end label split the row, pinned to opposite
            // sides by gravity.
            layoutParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f)

            setTextColor(ContextCompat.getColor(context, when {
                enabled -> when {
                    useUsedLook -> R.color.talvovio_consumption_text_color_used
                    else -> R.color.talvovio_consumption_text_color_unused
                }
                else -> R.color.talvovio_consumption_disabled
            }))

            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.consumption_label_text_size))
            if (useUsedLook) {
                // Keeps the current typeface and only adds bold.
                setTypeface(typeface, Typeface.BOLD)
            }
        }
    }

    private fun buildLabelContainer(
            context: Context,
            sumOfStepsSoFar: Long,
            relativeStepSize: Long,
            consumedPercent: Double,
            isFirstStep: Boolean,
            isLastStep: Boolean,
            useUniformLabels: Boolean,
            enabled: Boolean
    ): View {
        // Volume mode never uses the emphasised look; steps mode uses it for the first step and
        // for any step with consumption above zero.
        val useUsedLook = (consumedPercent > 0 && !useUniformLabels) || (isFirstStep && !useUniformLabels)
        return LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            id = R.id.consumption_steps_label_container
            setPadding(
                    0,
                    context.resources.getDimension(R.dimen.consumption_label_padding_top).toInt(),
                    0,
                    0)
            orientation = HORIZONTAL
            clipChildren = false
            clipToPadding = false
            // Only the first step carries a start label, showing 0.
            if (isFirstStep) {
                addView(createLabelView(context, enabled, useUsedLook).apply {
                    id = R.id.consumption_steps_start_label
                    text = String.format(Locale.getDefault(), "%d", 0)
                    gravity = Gravity.TOP or Gravity.START
                })
            }
            addView(createLabelView(context, enabled, useUsedLook).apply {
                id = R.id.consumption_step_label
                gravity = Gravity.TOP or Gravity.END
                // Shows the cumulative boundary this step ends at, e.g. 300 for the step from 100
                // to 300.
                text = String.format(
                        Locale.getDefault(),
                        "%d",
                        sumOfStepsSoFar + relativeStepSize)
                // Negative end padding of half the text width plus half the step gap pushes the
                // label right so it sits centred over the gap to the next step; the last step
                // keeps its label flush.
                if (!isLastStep && !isDoroDevice) {
                    val bounds = Rect()
                    val paint = paint
                    val textToMeasure = this.text.toString()
                    paint.getTextBounds(textToMeasure, 0, textToMeasure.length, bounds)
                    setPadding(
                            0,
                            0,
                            -((bounds.width() + context.resources.getDimension(R.dimen.consumption_step_padding).toInt()) / 2),
                            0
                    )
                }
            })
        }
    }

    private fun buildStepLayout(context: Context, relativeStepSize: Long, isLastStep: Boolean): LinearLayout {
        return LinearLayout(context).apply {
            // Right padding leaves the gap between neighbouring steps; the last step gets none so
            // the bar ends flush.
            setPadding(
                    0,
                    0,
                    if (isLastStep) 0 else context.resources.getDimension(R.dimen.consumption_step_padding).toInt(),
                    0
            )
            id = R.id.consumption_step
            layoutParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    relativeStepSize.toFloat())
            orientation = VERTICAL
            clipChildren = false
            clipToPadding = false
        }
    }


    /**
     * Treats the last element as the total, relying on boundaries being ascending; an empty list
     * gives 0.
     */
    private fun totalSize(totalStepSizes: List<Long>): Long {
        return totalStepSizes.lastOrNull() ?: 0L
    }

    /**
     * A step is 0% when the pivot is below its start, 100% when past its end, and linear in
     * between.
     */
    private fun computePercent(pivot: Double, relativeStepSize: Long, sumOfStepsSoFar: Long): Double {
        return when {
            pivot < sumOfStepsSoFar -> 0.0
            pivot > sumOfStepsSoFar + relativeStepSize -> 100.0
            else -> (pivot - sumOfStepsSoFar) / relativeStepSize * 100
        }

    }
}
