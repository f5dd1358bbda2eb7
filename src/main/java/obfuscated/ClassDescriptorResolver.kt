/*
 * Declares lookups for class descriptors by ClassId, a check for whether a named class exists in a
 * package, and a listing of a package's classes.
 */
package obfuscated

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.name.Name

interface ClassDescriptorResolver {
    fun resolveClassDescriptor(classId: ClassId): ClassDescriptor
    fun hasClass(packageFqName: FqName, name: Name): Boolean
    fun getClassesInPackage(packageFqName: FqName): Collection<ClassDescriptor>
}
