/*
 * Represents a width-to-height ratio reduced to lowest terms, so 1920x1080 and 16x9 both become
 * 16:9. Instances come from obtain, which divides both numbers by their greatest common divisor
 * and returns one shared instance per reduced pair from a two-level cache keyed by x, then y.
 * Equality and ordering use the double value x/y with a tolerance. The parcel form is the two
 * ints, x then y.
 */
package de.talvovio.meincongstar.shared.ui.customviews.camera

import android.os.Parcel
import android.os.Parcelable
import androidx.collection.SparseArrayCompat
import kotlin.math.round

/**
 * Holds the aspect ratio of an image.
 */
class AspectRatio : Comparable<AspectRatio>, Parcelable {
    private val mX: Int
    private val mY: Int
    /**
     * Orders by the value x/y and returns 0 for ratios that equals treats as the same, so 4:3
     * sorts above 1:1 and below 16:9.
     */
    override fun compareTo(other: AspectRatio): Int {
        if (equals(other)) {
            return 0
        } else if (value - other.value > 0) {
            return 1
        } else {
            return -1
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        val ratio = other as AspectRatio
        // Two ratios are equal when their x/y values differ by at most 1e-12, not when their x and
        // y match.
        return !(Math.abs(value - ratio.value) > 0.000000000001)
    }

    override fun hashCode(): Int {
        return round(value * 1E10).toInt() / 1E10.toInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "AspectRatio(x=$mX, y=$mY)"
    }

    class AspectRatioCreator : Parcelable.Creator<AspectRatio> {
        override fun createFromParcel(parcel: Parcel): AspectRatio {
            // Reads x then y, the order writeToParcel writes them. This path calls the constructor
            // directly, so it skips obtain's reduction and cache.
            return AspectRatio(parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<AspectRatio?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(mX)
        dest.writeInt(mY)
    }

    fun inverse(): AspectRatio {
        return obtain(mY, mX)
    }

    fun matches(size: Size): Boolean {
        // assuming the size aspect ratio is not reduced yet
        val gcd: Int = gcd(size.width, size.height)
        // The size is reduced first, so 1920x1080 becomes 16:9 and matches the ratio from
        // obtain(16, 9), which stores x=16 and y=9.
        val y = size.height / gcd
        val x = size.width / gcd
        return mX == x && mY == y
    }

    val x: Int
        get() = mX
    val y: Int
        get() = mY

    val value: Double
        get() = mX / mY.toDouble()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AspectRatio> = AspectRatioCreator()
        private val cache = SparseArrayCompat<SparseArrayCompat<AspectRatio?>?>(16)

        private fun gcd(a: Int, b: Int): Int {
            return if (b == 0) a else gcd(b, a % b)
        }

        fun obtain(a: Int, b: Int): AspectRatio {
            val gcd: Int = gcd(a, b)
            val x = a / gcd
            val y = b / gcd
            // The outer key is the reduced x and the inner key is the reduced y. obtain(4, 3) and
            // obtain(8, 6) both land at cache[4][3] and return the same object.
            var sparseArray: SparseArrayCompat<AspectRatio?>? = cache[x]
            if (sparseArray == null) {
                val ratio = AspectRatio(x, y)
                sparseArray = SparseArrayCompat()
                sparseArray.put(y, ratio)
                cache.put(x, sparseArray)
                return ratio
            }
            var ratio = sparseArray[y]
            if (ratio == null) {
                ratio = AspectRatio(x, y)
                sparseArray.put(y, ratio)
            }
            return ratio
        }
    }

    private constructor(x: Int, y: Int) {
        mX = x
        mY = y
    }
}
