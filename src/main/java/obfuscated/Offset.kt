/*
 * Packs a 2D float point into one Long, with x's raw bits in the high 32 bits and y's in the low
 * 32. The top-level functions unpack, combine and describe such values. Each arithmetic helper
 * splits its operands with shr 32 and with and 0xffffffff, works on each coordinate, then packs
 * the results again.
 */
package obfuscated

import kotlin.math.sqrt

@ImmutableValue
inline class Offset(val packedValue: Long) {

    override fun toString(): String = describe(packedValue)

    companion object {

        /**
         * A representation of an infinite [Offset] with x- and y-coordinates set to [Float.POSITIVE_INFINITY].
         */
        val Infinity = Offset(Float.POSITIVE_INFINITY.toBits().toLong() shl 32 or
                (Float.POSITIVE_INFINITY.toBits().toLong() and 0xffffffffL))

        /**
         * Represents an Offset with x- and y-coordinates set to [Float.NaN].
         */
        val Unspecified: Offset =
            Offset(Float.NaN.toBits().toLong() shl 32 or (Float.NaN.toBits().toLong() and 0xffffffffL))
    }
}

/**
 * Bit 1 of i keeps the old x, otherwise x becomes 0. Bit 2 keeps the old y, otherwise y becomes f.
 * For example, i = 0 gives (0, f) and i = 2 gives (0, old y).
 */
fun copy(l: Long, f: Float, i: Int): Long {
    var f1: Float
    var f3: Float = f
    if (i and 0x1 != 0) {
        f1 = Float.fromBits((l shr 32).toInt())
    } else {
        f1 = 0.0f
    }
    if (i and 0x2 != 0) {
        f3 = Float.fromBits((l and 0xffffffffL).toInt())
    }
    // Masking y with 0xffffffff stops its sign extension from overwriting the x half.
    val lx = f1.toRawBits().toLong() shl 32 or (f3.toRawBits().toLong() and 0xffffffffL)
    return lx
}

/**
 * Compares all 64 bits, so 0f and -0f count as different.
 */
fun packedEquals(l: Long, l1: Long): Boolean {
    val b = l == l1
    return b
}

/**
 * Gives the distance from the origin: x = 3, y = 4 gives 5.
 */
fun getDistance(l: Long): Float {
    val x = Float.fromBits((l shr 32).toInt())
    val y = Float.fromBits((l and 0xffffffffL).toInt())
    val f = sqrt(y * y + x * x)
    return f
}

fun getX(l: Long): Float {
    return Float.fromBits((l shr 32).toInt())
}

fun getY(l: Long): Float {
    return Float.fromBits((l and 0xffffffffL).toInt())
}

/**
 * Returns true when neither coordinate is NaN.
 */
fun isSpecified(l: Long): Boolean {
    val l1 = l and 0x7fffffff7fffffffL
    return (l1.inv() and (l1 - 9187343246269874177L) and -9223372034707292160L) == -9223372034707292160L
}

/**
 * Subtracts the second point from the first, one coordinate at a time: (5, 2) minus (1, 3) gives
 * (4, -1).
 */
fun minus(l: Long, l1: Long): Long {
    val x = Float.fromBits((l shr 32).toInt())
    val intBit = Float.fromBits((l1 shr 32).toInt())
    val intBit1 = Float.fromBits((l and 0xffffffffL).toInt())
    val intBit2 = Float.fromBits((l1 and 0xffffffffL).toInt())
    val f = java.lang.Float.floatToRawIntBits(x - intBit)
    val l5 = f.toLong() shl 32
    val f9 = java.lang.Float.floatToRawIntBits(intBit1 - intBit2)
    val l6 = l5 or (f9.toLong() and 0xffffffffL)
    return l6
}

/**
 * Adds the points one coordinate at a time: (1, 2) plus (3, 4) gives (4, 6).
 */
fun plus(l: Long, l1: Long): Long {
    val x = Float.fromBits((l shr 32).toInt())
    val intBit = Float.fromBits((l1 shr 32).toInt())
    val intBit2 = Float.fromBits((l and 0xffffffffL).toInt())
    val intBit3 = Float.fromBits((l1 and 0xffffffffL).toInt())
    val f = java.lang.Float.floatToRawIntBits(intBit + x)
    val l5 = f.toLong() shl 32
    val f7 = java.lang.Float.floatToRawIntBits(intBit3 + intBit2)
    val l6 = l5 or (f7.toLong() and 0xffffffffL)
    return l6
}

/**
 * Scales both coordinates by f: (2, -3) times 2 gives (4, -6).
 */
fun times(f: Float, l: Long): Long {
    val x = Float.fromBits((l shr 32).toInt())
    val intBit = Float.fromBits((l and 0xffffffffL).toInt())
    val f5 = x * f
    val l2 = java.lang.Float.floatToRawIntBits(f5).toLong()
    // Infix calls run left to right, so x is masked first and then shifted into the high half.
    val l4 = l2 and 0xffffffffL shl 32
    val f6 = intBit * f
    val l5 = java.lang.Float.floatToRawIntBits(f6).toLong()
    val l6 = l4 or (l5 and 0xffffffffL)
    return l6
}

/**
 * Returns the text Offset.Unspecified when hasSpecifiedCoordinates rejects l. Otherwise both
 * coordinates are formatted with toFixedString.
 */
fun describe(l: Long): String {
    return if (hasSpecifiedCoordinates(l)) {
        "Offset(" + toFixedString(getX(l)) + ", " + toFixedString(getY(l)) + ")"
    } else "Offset.Unspecified"
}
