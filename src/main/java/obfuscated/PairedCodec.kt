/*
 * Specializes TrieNodeBaseIterator with V as both its second and third type arguments, and passes
 * node and path through unchanged.
 */
package obfuscated

class PairedCodec<K, V>(node: MapTrieNode, path: Array<TrieNodePathEntry>) : TrieNodeBaseIterator<K, V, V>(node, path)
