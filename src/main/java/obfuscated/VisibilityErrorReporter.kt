/*
 * A reporter that fails fast: each visibility or hierarchy problem is thrown as an
 * IllegalStateException that names the descriptor. For an incomplete hierarchy, the message also
 * lists the unresolved superclasses.
 */
package obfuscated

import java.util.ArrayList

import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor

object VisibilityErrorReporter : VisibilityReporter {
    override fun reportCannotInferVisibility(descriptor: CallableMemberDescriptor) {
        throw IllegalStateException("Cannot infer visibility for $descriptor")
    }

    override fun reportIncompleteHierarchy(descriptor: ClassInfo, unresolvedSuperClasses: ArrayList<*>) {
        throw IllegalStateException(
            "Incomplete hierarchy for class " + descriptor.name + ", unresolved classes " + unresolvedSuperClasses
        )
    }
}
