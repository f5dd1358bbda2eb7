/*
 * Describes one text selection handle: which handle it is, its packed position, its anchor and
 * whether it is visible.
 */
package obfuscated

import androidx.compose.foundation.text.Handle
import androidx.compose.foundation.text.selection.SelectionHandleAnchor

internal data class SelectionHandleInfo(
    val handle: Handle,
    val position: Long,
    val anchor: SelectionHandleAnchor,
    val isVisible: Boolean
) {
    /**
     * Replaces the generated string so that the Long position is shown through OffsetOps.describe
     * rather than as a raw number.
     */
    override fun toString(): String =
        "SelectionHandleInfo(handle=$handle, position=${OffsetOps.describe(position)}, anchor=$anchor, visible=$isVisible)"
}
