package obfuscated

import android.os.Bundle
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The back stacks of a navigation controller, as saved with the activity's state. */
@Parcelize
class NavigatorSavedState(val stacks: Map<String, List<ParcelableBackStackEntry>>) : Parcelable

/** A back stack entry as saved with the activity's state. */
@Parcelize
class ParcelableBackStackEntry(
    val route: String,
    val scopeId: String,
    val arguments: Bundle,
    val savedState: Bundle,
    val visible: Boolean,
    val savedViewModelKeys: List<String>,
    val resultTarget: ResultTarget<*, *>?,
    val result: Parcelable?,
) : Parcelable

/** The saved state of a shared view model store. */
@Parcelize
class ParcelableSharedViewModelStore(val name: String, val state: Bundle) : Parcelable
