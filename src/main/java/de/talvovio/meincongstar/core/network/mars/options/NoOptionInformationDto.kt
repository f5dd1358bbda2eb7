package de.talvovio.meincongstar.core.network.mars.options

import androidx.annotation.Keep
import de.talvovio.meincongstar.core.network.mars.FootnoteDto

/**
 * Data Transfer Object representing information about the absence of options.
 */
@Keep
data class NoOptionInformationDto(
    var name: String?,
    var footnotes: List<FootnoteDto>?,
    var checkoutText: String?,
    var infoText: String?,
)
