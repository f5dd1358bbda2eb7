/*
 * Matches one qualified name only, returning MarkerElement for it, yet iterates nothing.
 */
package obfuscated

class FqNameFilter(
    val fqName: QualifiedName,
) : NamedElements {
    override fun find(fqName: QualifiedName): NamedElement? = if (fqName == this.fqName) MarkerElement else null
    override fun isEmpty(): Boolean = false
    override fun iterator(): Iterator<NamedElement> = emptyList<NamedElement>().iterator()
}
