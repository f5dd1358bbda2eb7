/*
 * Type constructor for a type alias that answers every query from the alias descriptor, except
 * supertypes, which come from the alias's underlying type.
 */
package obfuscated

import kotlin.reflect.jvm.internal.impl.descriptors.impl.AbstractTypeAliasDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.DescriptorUtilsKt

class TypeAliasTypeConstructor(val typeAliasDescriptor: AbstractTypeAliasDescriptor) :
    TypeConstructor {
    /**
     * The supertypes of the type that the alias stands for.
     */
    override fun getSupertypes(): Collection<KotlinType> {
        return typeAliasDescriptor.underlyingType.constructor.supertypes
    }

    override fun getDeclarationDescriptor(): ClassifierDescriptor {
        return typeAliasDescriptor
    }

    /**
     * Returns true for every alias without checking anything.
     */
    override fun isDenotable(): Boolean {
        return true
    }

    override fun getParameters(): List<TypeParameterDescriptor> {
        return typeAliasDescriptor.K0()
    }

    override fun getBuiltIns(): kotlin.reflect.jvm.internal.impl.builtins.d {
        return DescriptorUtilsKt.e(typeAliasDescriptor)
    }

    override fun toString(): String {
        // For example, an alias named Foo prints as [typealias Foo].
        return "[typealias " + typeAliasDescriptor.name.asString() + "]"
    }
}
