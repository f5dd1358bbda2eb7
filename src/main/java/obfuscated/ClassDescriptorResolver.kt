package obfuscated

/**
 * Looks up class descriptors by id, or by package and simple name.
 */
interface ClassDescriptorResolver {
    fun resolveClassDescriptor(classId: ClassId): ClassDescriptor
    fun hasClass(packageFqName: FqName, name: Name): Boolean
    fun getClassesInPackage(packageFqName: FqName): Collection<ClassDescriptor>
}
