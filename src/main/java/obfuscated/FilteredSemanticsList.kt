/*
 * Snapshot of a semantics node: it keeps the node's unmerged config and collects the ids of its
 * children that also appear in the given node map.
 */
package obfuscated

import androidx.compose.ui.semantics.SemanticsNode

class FilteredSemanticsList(
    node: SemanticsNode,
    currentNodes: IdMap<AdjustedSemanticsNode>
) {
    val config: SemanticsConfig = node.unmergedConfig

    /**
     * Ids of the node's children that are present in the given node map.
     */
    val matchedNodes: IntIdSet

    init {
        val emptyInts = IntArrays.EMPTY
        matchedNodes = IntIdSet(null)
        val children = SemanticsNode.getChildren(node, true, 4)
        val size = children.size
        for (i in 0 until size) {
            val child = children[i] as SemanticsNode
            // Children absent from currentNodes are skipped, so an empty map leaves matchedNodes
            // empty.
            if (currentNodes.contains(child.id)) {
                matchedNodes.add(child.id)
            }
        }
    }
}
