/*
 * Abstract descriptor with a source, an optional parent and a match test; toString is final and
 * always returns the source's display name.
 */
package obfuscated

abstract class Descriptor {

    abstract fun getSource(): DescriptorSource

    abstract fun describe(): String

    abstract fun getParent(): Descriptor?

    abstract fun matches(
        path: PathSpec.Segment,
        offset: OffsetInfo,
        backEdges: BackEdgeSet
    ): Boolean

    final override fun toString() = getSource().displayName()
}
