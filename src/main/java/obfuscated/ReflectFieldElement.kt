/*
 * Wraps a reflected Java field as a typed element, reporting its enum-constant flag and exposing
 * it as member.
 */
package obfuscated

import java.lang.reflect.Field
import java.lang.reflect.Member
import java.lang.reflect.Type

class ReflectFieldElement(val field: Field) : ReflectElement(), ReflectTypedElement {

    override fun isEnumConstant(): Boolean {
        return field.isEnumConstant
    }

    override val member: Member
        get() = field

    override val type: ReflectType
        get() {
            // genericType keeps type arguments such as List<String>, which getType would drop.
            val genericType: Type = field.genericType
            return ReflectTypeBase.create(genericType)
        }
}
