package de.talvovio.meincongstar.core.ui.components.fairtheme.contractselection

import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.offset
import kotlin.math.max

/**
 * Places the logo at the top start and the phone number next to it. The tariff goes below the
 * phone number so that its first baseline meets the bottom of the logo (or lower, if the phone
 * number is taller), and the chevron follows the tariff with its bottom on that baseline.
 */
internal object LayoutPolicy : MeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // Minimum constraints are dropped so children can measure smaller than the parent
        // requires, while the maximum sizes are kept.
        val looseConstraints = Constraints(
            maxWidth = constraints.maxWidth,
            maxHeight = constraints.maxHeight
        )

        val placeableImage = measurables[0].measure(looseConstraints)

        // The phone number gets the width left after the logo.
        val placeableMsisdn = measurables[1]
            .measure(looseConstraints.offset(horizontal = -placeableImage.width))

        // The chevron is measured before the tariff so its width can be reserved for it.
        val placeableChevron = measurables[3].measure(looseConstraints)
        val placeableTariff = measurables[2]
            .measure(
                looseConstraints.offset(
                    horizontal = -placeableImage.width - placeableChevron.width
                )
            )

        val tariffBaseline = placeableTariff[FirstBaseline]
        // Example: logo 40, phone number 20, tariff baseline 15 gives y1 = max(20, 25) = 25, so
        // the tariff baseline lands at 40.
        val y1 = max(
            placeableMsisdn.height,
            placeableImage.height - tariffBaseline
        )
        // With a chevron of height 12, y2 = 15 + 25 - 12 = 28, so the chevron's bottom sits at 40.
        val y2 = tariffBaseline + y1 - placeableChevron.height
        val height = placeableTariff.height + y1

        // Without a width limit (the header wraps its width) the layout is as wide as its content.
        return layout(
            width = if (constraints.hasBoundedWidth) constraints.maxWidth
            else placeableImage.width + max(placeableMsisdn.width, placeableTariff.width + placeableChevron.width),
            height = height
        ) {
            // placeRelative mirrors these x positions in right-to-left layouts.
            placeableImage.placeRelative(x = 0, y = 0)
            placeableMsisdn.placeRelative(x = placeableImage.width, y = 0)
            placeableTariff.placeRelative(x = placeableImage.width, y = y1)
            placeableChevron
                .placeRelative(x = placeableImage.width + placeableTariff.width, y = y2)
        }
    }
}
