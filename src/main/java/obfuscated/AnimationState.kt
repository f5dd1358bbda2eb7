/*
 * Holds an animation's current value in a Compose mutable state and its velocity as a vector V,
 * which typeConverter turns back into T on each read. Internal code reads and writes the frame
 * time, finish time and running flag.
 */
package obfuscated

class AnimationState<T, V : AnimationVector> internal constructor(
    typeConverter: TwoWayConverter<T, V>,
    initialValue: T,
    initialVelocityVector: V? = null,
    lastFrameTimeNanos: Long = Long.MIN_VALUE,
    finishedTimeNanos: Long = Long.MIN_VALUE,
    isRunning: Boolean = false
) : State<T> {

    internal val typeConverter: TwoWayConverter<T, V> = typeConverter
    private val valueState = mutableStateOf(initialValue)
    /**
     * Uses the copy() result of the given velocity vector when one is passed; otherwise converts
     * initialValue to a vector and calls reset() on it.
     */
    internal var velocityVector: V
        = initialVelocityVector?.copy() ?: typeConverter.convertToVector(initialValue).apply { reset() }
    internal var lastFrameTimeNanos = lastFrameTimeNanos
    internal var finishedTimeNanos = finishedTimeNanos
    internal var isRunning = isRunning

    /**
     * The current value of the [AnimationState].
     */
    override val value: T
        get() = valueState.value

    /**
     * The velocity of the animation.
     */
    val velocity: T
        get() = typeConverter.convertFromVector(velocityVector)

    override fun toString(): String {
        return "AnimationState(" +
                "value=$value, " +
                "velocity=$velocity, " +
                "isRunning=$isRunning, " +
                "lastFrameTimeNanos=$lastFrameTimeNanos, " +
                "finishedTimeNanos=$finishedTimeNanos" +
                ")"
    }
}
