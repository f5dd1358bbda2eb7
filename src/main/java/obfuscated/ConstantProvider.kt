/*
 * Loads a constant of type C, or null, for a serialized property proto within container d, given
 * the expected type. There is one loader for the property's own initializer and one for its
 * delegate.
 */
package obfuscated

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf

interface ConstantProvider<A, C> : kotlin.reflect.jvm.internal.impl.serialization.deserialization.c<A> {

    fun loadConstant(
        container: kotlin.reflect.jvm.internal.impl.serialization.deserialization.d,
        property: ProtoBuf.Property,
        expectedType: ExpectedType
    ): C?

    fun loadDelegateConstant(
        container: kotlin.reflect.jvm.internal.impl.serialization.deserialization.d,
        property: ProtoBuf.Property,
        expectedType: ExpectedType
    ): C?
}
