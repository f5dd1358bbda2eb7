package obfuscated

import de.talvovio.meincongstar.features.options.mars.OptionGroupType

/** Turns the backend's text for an enum into the app's constant (unknown texts give the fallback). */
object ApiEnumConverter {
    fun convert(type: OptionGroupType.Companion, value: String): OptionGroupType = type.fromStringRepresentation(value)
}
