/*
 * Walks down the single child chain below the source's node. It returns the first Modifier.Node
 * whose kindSet shares a bit with mask, or null.
 */
package obfuscated

import androidx.compose.ui.Modifier

object NodeTraversal {

    fun findNodeOfType(source: KeyEventSource, mask: Int): Modifier.Node? {
        var child = source.node.child
        // The aggregate kind set skips the walk entirely when no node below can match.
        if (child == null || (child.aggregateChildKindSet and mask) == 0) return null
        while (child != null) {
            val kindSet = child.kindSet
            // A node of kind 2 ends the search without a match.
            if ((kindSet and 2) != 0) return null
            // This is checked after the kind-2 test, so a node carrying both bits gives null.
            if ((kindSet and mask) != 0) return child
            child = child.child
        }
        return null
    }

}
