/*
 * Pairs a value of type T with the AnimationState converter that is tied to vector type V.
 */
package obfuscated

class AnimatedValue<T, V: AnimationVectorBase>(
    val value: T,
    val converter: AnimationState<T, V>
)
