/*
 * Adapts a transition function kept in state for animated content. Each call reads the current
 * function, applies it to the content scope, and substitutes an instant enter/exit pair when the
 * function returns null.
 */
package obfuscated;

import androidx.compose.animation.EnterExitTransitionKt;

public final class AnimatedContentTransform implements UnaryFunction {
    public final StateHolder transformProvider;

    public AnimatedContentTransform(DerivedStateHolder transformProvider) {
        this.transformProvider = transformProvider;
    }

    @Override
    public final Object invoke(Object value) {
        androidx.compose.animation.a scope = (androidx.compose.animation.a) value;
        NullChecks.checkParameter(scope, "$this$AnimatedContent");
        // The function is read on every invocation rather than cached, so a newly stored one takes
        // effect on the next transition.
        UnaryFunction transform = (UnaryFunction) this.transformProvider.getValue();
        androidx.compose.animation.c contentTransform = (androidx.compose.animation.c) transform.invoke(scope);
        // Null means the function chose no transition, so both fallbacks are built from
        // zero-duration tweens and the content swaps without visible animation.
        if (contentTransform == null) {
            EnterAnimation enter = EnterExitTransitionKt.d(AnimationSpecs.tween(0, 0, null, 4), 0.0F, 2);
            ExitAnimation exit = EnterExitTransitionKt.e(AnimationSpecs.tween(0, 0, null, 4), 2);
            contentTransform = new androidx.compose.animation.c(enter, exit);
        }

        return contentTransform;
    }
}
