/*
 * Type helpers for removing nullability and adding abbreviations. makeNotNullable and
 * approximateIntersectionType call each other. For an intersection, each component that passes the
 * s.g check is itself made not nullable, which can recurse through nested intersections.
 */
package obfuscated

import kotlin.reflect.jvm.internal.impl.types.IntersectionTypeConstructor

fun UnwrappedType.makeNotNullable(isMarkedNullable: Boolean): UnwrappedType {
    // try the definitely-not-null form, then the intersection approximation,
    // then fall back to a non-nullable copy
    return NotNullTypeFactory.makeDefinitelyNotNull(this, isMarkedNullable)
        ?: approximateIntersectionType(this)
        ?: this.withNullability(false)
}

fun approximateIntersectionType(type: KotlinType): SimpleType? {
    // Any type that is not an intersection gives null, so makeNotNullable moves on to
    // withNullability(false).
    val typeConstructor = type.constructor as? IntersectionTypeConstructor ?: return null
    var changed = false
    val newSupertypes = typeConstructor.b.map {
        if (kotlin.reflect.jvm.internal.impl.types.s.g(it)) {
            changed = true
            it.unwrap().makeNotNullable(false)
        } else {
            it
        }
    }
    // When no component changed, null is returned so the caller tries its next fallback.
    val newConstructor = if (!changed) {
        null
    } else {
        val alternative = typeConstructor.a_4?.let {
            if (kotlin.reflect.jvm.internal.impl.types.s.g(it)) it.unwrap().makeNotNullable(false) else it
        }
        // LinkedHashSet keeps the order of the components and collapses any that compare equal
        // after conversion.
        IntersectionTypeConstructor(LinkedHashSet(newSupertypes)).also { it.a_4 = alternative }
    }
    return newConstructor?.f()
}

fun SimpleType.withAbbreviation(abbreviatedType: SimpleType): SimpleType {
    // Error types are returned as they are, without an AbbreviatedType wrapper.
    if (TypeChecks.isError(this)) {
        return this
    }
    return AbbreviatedType(this, abbreviatedType)
}
