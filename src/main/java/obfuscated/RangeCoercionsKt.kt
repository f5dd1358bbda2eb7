package obfuscated

/** Returns a progression from the last value of this one to its first, with the step negated. */
public fun IntInterval.reversed(): IntStepRange {
    // Example: 1..5 step 2 gives 5 down to 1 with step -2.
    return IntStepRange(last, first, -step)
}

/** Returns a progression over the same bounds with the given positive [step], keeping this direction. */
public fun IntInterval.step(step: Int): IntStepRange {
    if (step <= 0) throw IllegalArgumentException("Step must be positive, was: $step.")
    return IntStepRange(first, last, if (this.step > 0) step else -step)
}

infix fun Int.until(to: Int): IntInterval {
    // The end is exclusive, so 2 until 5 covers 2..4. A bound of Int.MIN_VALUE returns EMPTY,
    // since to - 1 would overflow to Int.MAX_VALUE.
    return if (to <= Int.MIN_VALUE) IntInterval.EMPTY else IntInterval(this, to - 1, 1)
}

/**
 * Ensures that this value lies in the specified range [minimumValue]..[maximumValue].
 *
 * @return this value if it lies in the range, or [minimumValue] if this value is less than [minimumValue], or [maximumValue] otherwise.
 */
public fun Double.coerceIn(minimumValue: Double, maximumValue: Double): Double {
    // Equal bounds are allowed and return that bound. Comparisons with NaN are false, so a NaN
    // value passes through unchanged.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    return when {
        this < minimumValue -> minimumValue
        this > maximumValue -> maximumValue
        else -> this
    }
}

/**
 * Example: 0.5f.coerceAtLeast(1f) is 1f; a NaN receiver is returned unchanged.
 */
public fun Float.coerceAtLeast(minimumValue: Float): Float {
    return if (this < minimumValue) minimumValue else this
}

/**
 * Ensures that this value is less than or equal to the specified [maximumValue].
 *
 * @return this value if it's less than or equal to the [maximumValue] or the [maximumValue] otherwise.
 */
public fun Float.coerceAtMost(maximumValue: Float): Float {
    return if (this > maximumValue) maximumValue else this
}

/**
 * Ensures that this value lies in the specified range [minimumValue]..[maximumValue].
 *
 * @return this value if it lies in the range, or [minimumValue] if this value is less than [minimumValue], or [maximumValue] otherwise.
 */
public fun Float.coerceIn(minimumValue: Float, maximumValue: Float): Float {
    // As with the Double overload, a NaN value is returned unchanged.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    return when {
        this < minimumValue -> minimumValue
        this > maximumValue -> maximumValue
        else -> this
    }
}

public fun Long.coerceAtLeast(minimumValue: Long): Long {
    // Example: 3L.coerceAtLeast(5L) is 5L.
    return kotlin.math.max(this, minimumValue)
}

/**
 * Ensures that this value is less than or equal to the specified [maximumValue].
 *
 * @return this value if it's less than or equal to the [maximumValue] or the [maximumValue] otherwise.
 */
public fun Long.coerceAtMost(maximumValue: Long): Long {
    return kotlin.math.min(this, maximumValue)
}

/**
 * Ensures that this value lies in the specified range [minimumValue]..[maximumValue].
 *
 * @return this value if it lies in the range, or [minimumValue] if this value is less than [minimumValue], or [maximumValue] otherwise.
 */
public fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    return when {
        this < minimumValue -> minimumValue
        this > maximumValue -> maximumValue
        else -> this
    }
}

/**
 * Ensures that this value lies in the specified range [minimumValue]..[maximumValue].
 *
 * @return this value if it lies in the range, or [minimumValue] if this value is less than [minimumValue], or [maximumValue] otherwise.
 */
public fun Long.coerceIn(minimumValue: Long, maximumValue: Long): Long {
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    return when {
        this < minimumValue -> minimumValue
        this > maximumValue -> maximumValue
        else -> this
    }
}

/** Ensures that this value lies in the specified [range]. */
@Suppress("UNCHECKED_CAST")
public fun Long.coerceIn(range: LongInterval): Long {
    // Ranges with their own comparison are delegated, so their order decides the bounds instead of
    // plain Long order.
    if ((range as Any) is ComparableInterval<*>) return this.coerceIn((range as Any) as ComparableInterval<Long>)
    if (range.isEmpty()) throw IllegalArgumentException("Cannot coerce value to an empty range: $range.")
    return when {
        this < range.start -> range.start
        this > range.endInclusive -> range.endInclusive
        else -> this
    }
}

/**
 * Ensures that this value lies in the specified [range].
 *
 * @return this value if it lies in the range, or [range] start value if this value is less than start value,
 * or [range] end value if this value is greater than end value.
 */
public fun <T: Comparable<T>> T.coerceIn(range: ComparableInterval<T>): T {
    if (range.isEmpty()) throw IllegalArgumentException("Cannot coerce value to an empty range: $range.")
    return when {
        // Bounds are compared through the range's lessThanOrEquals, so a value equal to a bound in
        // that order is returned unchanged.
        range.lessThanOrEquals(this, range.start) && !range.lessThanOrEquals(range.start, this) -> range.start
        range.lessThanOrEquals(range.endInclusive, this) && !range.lessThanOrEquals(this, range.endInclusive) -> range.endInclusive
        else -> this
    }
}

/** Ensures that this value is not less than the specified [minimumValue] and not more than the specified [maximumValue]. */
public fun Int.coerceIn(minimumValue: Int?, maximumValue: Int?): Int {
    // A null bound leaves that side open; the empty-range check runs only when both bounds are
    // given. Example: 12.coerceIn(0, 10) is 10, and -3.coerceIn(0, null) is 0.
    if (minimumValue !== null && maximumValue !== null) {
        if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
        if (this < minimumValue) return minimumValue
        if (this > maximumValue) return maximumValue
    } else {
        if (minimumValue !== null && this < minimumValue) return minimumValue
        if (maximumValue !== null && this > maximumValue) return maximumValue
    }
    return this
}
