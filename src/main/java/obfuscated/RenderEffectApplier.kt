package obfuscated

import android.graphics.RenderEffect
import android.graphics.RenderNode

internal object RenderEffectApplier {
    fun apply(node: RenderNode, effectHolder: RenderEffectHolder?) {
        // The effect is created once and then cached on the holder
        val effect: RenderEffect? = effectHolder?.run {
            cachedEffect ?: createRenderEffect().also { cachedEffect = it }
        }
        RenderNodeCompat.setRenderEffect(node, effect)
    }
}
