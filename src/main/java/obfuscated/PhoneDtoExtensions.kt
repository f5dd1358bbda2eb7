package obfuscated

import de.talvovio.meincongstar.core.network.mars.PhoneDto
import de.talvovio.meincongstar.features.changecontactdata.mars.PhoneNumber

/**
 * The phone number of this DTO, or null without one.
 */
fun PhoneDto?.phone(): PhoneNumber? = this?.let { PhoneNumber(it.areaCode, it.cli) }
