package de.talvovio.injection

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import javax.inject.Qualifier

/**
 * Builds the keys under which the [Injector] stores its providers: the type's name, preceded by
 * the qualifier annotation of the injection point, if it has one.
 */
object Keys {

    operator fun get(type: Type): String = typeName(type)

    /** [get] under the name some initializers use. */
    fun forType(type: Type): String = get(type)

    /**
     * The [member] (constructor, method or field) is only the place the annotations were read from.
     */
    operator fun get(type: Type, annotations: Array<out Annotation>, @Suppress("UNUSED_PARAMETER") member: Any?): String {
        val qualifier = annotations.firstOrNull { it.annotationClass.java.isAnnotationPresent(Qualifier::class.java) }
        return if (qualifier == null) get(type) else "@${qualifier.annotationClass.java.name} ${get(type)}"
    }

    /**
     * Kotlin declares `Set<T>` parameters as `Set<? extends T>`: a wildcard counts as its bound, so
     * both forms meet under one key.
     */
    private fun typeName(type: Type): String = when (type) {
        is WildcardType -> typeName(type.lowerBounds.firstOrNull() ?: type.upperBounds.first())
        is ParameterizedType -> typeName(type.rawType) + type.actualTypeArguments.joinToString(", ", "<", ">") { typeName(it) }
        is Class<*> -> type.name
        else -> type.typeName
    }
}
