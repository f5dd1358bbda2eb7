/*
 * Declares a selection controller's operations: starting and updating a selection from offsets,
 * following drags and taps, clearing, and reading or replacing the selection.
 */
package obfuscated

import androidx.compose.foundation.text.selection.f

internal interface SelectionManager {
    /**
     * startSelection and updateSelection both take the same kind of f value, a layout context and
     * an isStartHandle flag.
     */
    fun startSelection(
        fragmentOffset: Long,
        wordBasedSelection: f,
        layoutAdapterContext: LayoutContext,
        isStartHandle: Boolean
    )

    fun updateSelection(
        position: Long,
        previousPosition: Long,
        wordBasedSelection: f,
        layoutAdapterContext: LayoutContext,
        isStartHandle: Boolean,
    ): Boolean

    fun updateDragPosition(fragmentOffset: Long)

    fun onTap(rawPosition: Long)

    fun clearSelection()

    fun getSelectables(): Holder<androidx.compose.foundation.text.selection.e>

    fun getCurrentPosition(): Long

    fun getSelectionFor(position: androidx.compose.foundation.text.selection.b?): SelectableEntry

    fun setSelection(selection: SelectableEntry?)
}
