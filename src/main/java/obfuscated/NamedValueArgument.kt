/*
 * Base for named annotation argument values; its factory picks a wrapper from the value's runtime
 * kind.
 */
package obfuscated

import java.lang.annotation.Annotation

abstract class NamedValueArgument(final override val name: Name) : Named {
    companion object {
        // picks the wrapper by the runtime kind of the value
        fun create(value: Any, name: Name): NamedValueArgument {
            return when {
                // Checks run in this order, so enums are matched first. Any value that matches
                // none of the checks goes to GenericValue, which takes the value before the name.
                Enum::class.java.isAssignableFrom(value.javaClass) -> EnumEntryId(
                    name,
                    value as Enum<*>

                )
                value is Annotation -> AnnotationWrapper(name, value as Annotation)
                value is Array<*> -> ConvertedArrayList(name, value)
                value is Class<*> -> ClassReference(name, value as Class<*>)
                else -> GenericValue(value, name)
            }
        }
    }
}
