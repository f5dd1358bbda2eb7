package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.material.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.text.TextStyle
import kotlin.jvm.internal.Lambda
import obfuscated.ConstraintsFactory
import obfuscated.DpValue
import obfuscated.Function1
import obfuscated.Function2
import obfuscated.Function3
import obfuscated.PackedConstraints
import obfuscated.SlotMeasurable
import obfuscated.SlotMeasureScope
import obfuscated.Unit

/**
 * Measures one line of the label text, then composes the content with that height in dp. The
 * layout takes the size of the content.
 */
internal class MeasureHeightOfLabelContent(
    private val text: String,
    private val style: TextStyle,
    private val content: Function3<DpValue, Composer, Int, Unit>
) : Lambda<Any?>(2), Function2<SlotMeasureScope, PackedConstraints, Any?> {

    /**
     * The text has to be measured first, because the content's composition depends on textHeight.
     */
    override fun invoke(scope: SlotMeasureScope, constraints: PackedConstraints): Any? {
        val constraintsValue = constraints.value
        val textSize = object : Lambda<Any?>(2), Function2<Composer, Int, Any?> {
            override fun invoke(composer: Composer, changed: Int): Any? {
                if ((changed and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    TextKt.b(
                        text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null,
                        style, composer, 0, 3072, 57342
                    )
                }
                return Unit.INSTANCE
            }
        }
        // Height of a single line of the label text, measured without constraints
        val textHeight = scope.toDp(
            (scope.subcompose("text", ComposableLambdaImpl(-1618657240, textSize, true))[0] as SlotMeasurable)
                .measure(ConstraintsFactory.constraints(0, 0, 0, 15)).height
        )
        val contentPlaceableContent = object : Lambda<Any?>(2), Function2<Composer, Int, Any?> {
            override fun invoke(composer: Composer, changed: Int): Any? {
                if ((changed and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    content.invoke(DpValue(textHeight), composer, 0)
                }
                return Unit.INSTANCE
            }
        }
        val placeable: Placeable = (scope.subcompose(
            "contentPlaceable",
            ComposableLambdaImpl(881686234, contentPlaceableContent, true)
        )[0] as SlotMeasurable).measure(constraintsValue)
        return androidx.compose.ui.layout.m.Y(
            scope,
            placeable.width,
            placeable.height,
            object : Lambda<Any?>(1), Function1<Placeable.PlacementScope, Any?> {
                override fun invoke(placementScope: Placeable.PlacementScope): Any? {
                    // The content is placed at the top-left corner and fills the whole layout.
                    Placeable.PlacementScope.d(placementScope, placeable, 0, 0)
                    return Unit.INSTANCE
                }
            }
        )
    }
}
