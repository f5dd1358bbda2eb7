package de.talvovio.meincongstar.core.network.mars.options

import androidx.annotation.Keep

/**
 * Data Transfer Object representing an available option for a specific product.
 */
@Keep
data class AvailableOptionDto(
    val name: String,
    val description: String,
    val productId: String,
    val predecessorId: String? = null,
    val status: String,
    val legalInfoBullets: List<LegalBulletDto> = emptyList(),
    val footnotes: List<OptionFootnoteDto>? = emptyList(),
    val recurringPrice: OptionPriceDto,
    val disabled: Boolean = false,
)
