/*
 * Builds a GivenFunctionsMemberScope for an owner class, overriding h to return an empty list on
 * every call.
 */
package obfuscated

import kotlin.reflect.jvm.internal.impl.resolve.scopes.GivenFunctionsMemberScope

class EmptyFunctionsMemberScope(storageManager: StorageManager, ownerDescriptor: ClassDescriptor) :
        GivenFunctionsMemberScope(
                storageManager,
                ownerDescriptor,
        ) {
    override fun h(): List<kotlin.reflect.jvm.internal.impl.descriptors.e> {
        return emptyList()
    }
}
