package de.talvovio.meincongstar.core.network.mars.options

import androidx.annotation.Keep
import java.time.LocalDate

/**
 * Data Transfer Object representing a booked option with its details.
 */
@Keep
data class BookedOptionDto(
    val id: String,
    val productId: String,
    val name: String,
    val description: String,
    val status: StatusDto,
    val startDate: LocalDate? = null,
    val earliestChangeDate: LocalDate? = null,
    val allowCancel: Boolean = false,
    val endDateRequested: LocalDate? = null,
)
