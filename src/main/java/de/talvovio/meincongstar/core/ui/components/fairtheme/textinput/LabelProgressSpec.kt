package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.animation.core.Transition
import androidx.compose.runtime.Composer
import kotlin.jvm.internal.Lambda
import obfuscated.AnimationSpecs
import obfuscated.Function3

/**
 * Every segment of the label transition uses the same tween, whatever the direction.
 */
internal object LabelProgressSpec : Lambda<Any?>(3), Function3<Transition.Segment<*>, Composer, Int, Any?> {

    override fun invoke(segment: Transition.Segment<*>, composer: Composer, changed: Int): Any? {
        composer.startReplaceableGroup(-771000585)
        // This is a 150 ms tween with no delay.
        val spec = AnimationSpecs.tween(150, 0, null, 6)
        composer.endReplaceableGroup()
        return spec
    }
}
