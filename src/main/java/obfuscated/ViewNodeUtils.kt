/*
 * Resolves the Android View that owns a modifier node, through its layout node's owner; a detached
 * node fails first through Checks.throwIllegalState.
 */
package obfuscated

import android.view.View

object ViewNodeUtils {

    fun requireView(delegatable: KeyEventSource): View {
        if (!delegatable.getNode().isAttached) {
            Checks.throwIllegalState("Cannot get View because the Modifier node is not currently attached.")
        }
        val aView = LayoutNodeOwners.requireOwner(DelegatableNodes.requireLayoutNode(delegatable))
        return aView as View
    }
}
