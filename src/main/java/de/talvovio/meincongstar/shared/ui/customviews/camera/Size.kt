package de.talvovio.meincongstar.shared.ui.customviews.camera

import android.os.Parcel
import android.os.Parcelable

/**
 * Immutable class for describing width and height dimensions.
 */
class Size(width: Int, height: Int) : Comparable<Size>, Parcelable {
    override fun compareTo(other: Size): Int {
        // Orders by area only. Sizes with equal area, such as 4x3 and 6x2, compare as 0 while
        // equals is false.
        return width * height - other.width * other.height
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        return other is Size &&
                width == other.width &&
                height == other.height
    }

    override fun hashCode(): Int
    {
        // Consistent with equals on width and height. 1920x1080 gives 31*1920+1080 = 60600.
        var result = width
        result = 31 * result + height
        return result
    }

    override fun toString(): String {
        return "Size(width=$width, height=$height)"
    }

    /**
     * Get the width of the Size
     * @return width
     */
    val width: Int

    /**
     * Get the height of the Size
     * @return height
     */
    val height: Int

    /**
     * Together with component2, this lets callers write val (w, h) = size.
     */
    operator fun component1(): Int = width

    operator fun component2(): Int = height

    class SizeCreator : Parcelable.Creator<Size> {
        override fun createFromParcel(parcel: Parcel): Size {
            return Size(parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<Size?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes width then height, the order createFromParcel passes them to the constructor.
        dest.writeInt(width)
        dest.writeInt(height)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Size> = SizeCreator()
    }

    /**
     * Create a new immutable Size instance.
     *
     * @param width The width of the size
     * @param height The height of the size
     */
    init {
        this.width = width
        this.height = height
    }
}
