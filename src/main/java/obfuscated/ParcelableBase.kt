package obfuscated

import android.os.Parcelable

/**
 * A base class for Parcelable objects.
 */
sealed class ParcelableBase : Parcelable
