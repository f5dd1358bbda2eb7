package obfuscated

import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.a

class EnumEntryId(name: Name, @JvmField val value: Enum<*>) : NamedValueArgument(name), EnumValueArgument {

    override fun getClassId(): ClassId {
        var enumClass: Class<*> = value.javaClass
        // Entries with a body are subclasses of the enum; use the enum class itself
        if (!enumClass.isEnum) {
            enumClass = enumClass.enclosingClass
        }
        return a(enumClass)
    }

    override fun getEntryName(): Name {
        // Enum.name is the declared constant name and ignores any toString override.
        return Name.identifier(value.name)
    }
}
