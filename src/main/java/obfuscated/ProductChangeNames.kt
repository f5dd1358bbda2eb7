package obfuscated

import de.talvovio.meincongstar.features.main.mars.ServicePresentation
import de.talvovio.meincongstar.features.options.mars.OptionGroupType

/** The option group type of a backend type name ("TELEPHONY-AND-SMS"); UNKNOWN for any other. */
fun OptionGroupType.Companion.fromType(type: String): OptionGroupType = fromStringRepresentation(type)

/** The presentation of a backend name ("PRE_PAID_MIXER"); none for an unknown one. */
fun fromPresentation(presentation: String?): ServicePresentation? =
    ServicePresentation.entries.firstOrNull { it.toString() == presentation }
