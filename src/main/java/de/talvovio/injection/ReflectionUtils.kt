package de.talvovio.injection

import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * These helpers walk the class hierarchy by hand because Class.getFields and getMethods return
 * only public members, while declaredFields and declaredMethods include private ones.
 */
object ReflectionUtils {

    /**
     * Returns all fields of this class and all its superclasses that are annotated with [T]
     */
    inline fun <reified T : Annotation> Class<*>.getAllAnnotatedFieldsIncludingSuperclasses(): List<Field> =
        getAllFieldsIncludingSuperclasses().filter { field -> field.isAnnotationPresent(T::class.java) }.toList()

    /**
     * Returns all methods of this class and all its superclasses that are annotated with [T]
     */
    inline fun <reified T : Annotation> Class<*>.getAllAnnotatedMethodsIncludingSuperclasses(): List<Method> =
        getAllMethodsIncludingSuperclasses().filter { field -> field.isAnnotationPresent(T::class.java) }.toList()

    /**
     * Returns all fields of this class and all its superclasses
     */
    fun Class<*>.getAllFieldsIncludingSuperclasses(): List<Field> = mutableListOf<Field>().apply {
        // This class's own fields come first, then each superclass's fields in order up the chain.
        addAll(declaredFields)
       // Recursion stops where superclass is null, which is after Object and for interfaces.
       superclass?.let { superclass -> addAll(superclass.getAllFieldsIncludingSuperclasses()) }
    }

    /**
     * Returns all methods of this class and all its superclasses
     */
    fun Class<*>.getAllMethodsIncludingSuperclasses(): List<Method> = mutableListOf<Method>().apply {
        addAll(declaredMethods)
        // An overridden method appears once for each class that declares it, so the list can hold
        // several methods with the same signature.
        superclass?.let { superclass -> addAll(superclass.getAllMethodsIncludingSuperclasses()) }
    }
}
