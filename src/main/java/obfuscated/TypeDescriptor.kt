/*
 * A named element with modifiers and annotations that may expose a class structure.
 */
package obfuscated

interface TypeDescriptor : ModifierListOwner, AnnotationOwner, NamedElement {
    val classStructure: kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.a?
}
