/*
 * Builds lookup tables for Paint.Style and Paint.Join, indexed by enum ordinal, that map known
 * constants to small case numbers; unmapped entries stay 0.
 */
package obfuscated

import android.graphics.Paint

// The Style table is filled from the Style ordinals; the Cap ordinals are mapped but not kept.
@JvmField
val `$SwitchMap$android$graphics$Paint$Style`: IntArray = run {
    val styles = IntArray(Paint.Style.values().size)
    // A NoSuchFieldError from a missing constant is caught, so that entry simply stays 0.
    try {
        styles[Paint.Style.STROKE.ordinal] = 1
    } catch (e: NoSuchFieldError) {
    }
    val caps = IntArray(Paint.Cap.values().size)
    try {
        caps[Paint.Cap.BUTT.ordinal] = 1
    } catch (e: NoSuchFieldError) {
    }
    try {
        caps[Paint.Cap.ROUND.ordinal] = 2
    } catch (e: NoSuchFieldError) {
    }
    try {
        caps[Paint.Cap.SQUARE.ordinal] = 3
    } catch (e: NoSuchFieldError) {
    }
    styles
}

@JvmField
val `$SwitchMap$android$graphics$Paint$Join`: IntArray = run {
    // Sized to the enum's value count so every ordinal is in range; MITER, BEVEL and ROUND map to
    // 1, 2 and 3.
    val joins = IntArray(Paint.Join.values().size)
    try {
        joins[Paint.Join.MITER.ordinal] = 1
    } catch (e: NoSuchFieldError) {
    }
    try {
        joins[Paint.Join.BEVEL.ordinal] = 2
    } catch (e: NoSuchFieldError) {
    }
    try {
        joins[Paint.Join.ROUND.ordinal] = 3
    } catch (e: NoSuchFieldError) {
    }
    joins
}
