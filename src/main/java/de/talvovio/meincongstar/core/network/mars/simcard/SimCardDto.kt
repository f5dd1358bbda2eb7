/*
 * Models a SIM card record from the network layer as nested data classes: the card itself, its
 * validity window and state, its barrings and its optional action links. Every field is nullable,
 * so callers must handle absent values, and simRole and simType stay raw strings rather than
 * enums.
 */
package de.talvovio.meincongstar.core.network.mars.simcard

import androidx.annotation.Keep
import de.talvovio.meincongstar.core.network.mars.MsisdnDto
import de.talvovio.meincongstar.core.network.mars.link.LinkDto
import java.time.LocalDate

@Keep
data class SimCardDto(
    val id: String?,
    val label: String?,
    val pin: String?,
    val puk: String?,
    val iccid: String?,
    val validity: ValidityDto?,
    val simRole: String?,
    val simType: String?,
    val phoneNumber: MsisdnDto?,
    val barrings: List<BarringDto>?,
    val terminateSimCardAllowed: Boolean?,
    val simExchangeAllowed: Boolean?,
    val links: LinksDto?
) {

    @Keep
    data class ValidityDto(
        val state: ValidityStateDto?,
        val startDate: LocalDate?,
        val endDate: LocalDate?
    ) {

        @Keep
        data class ValidityStateDto(
            val code: Int?,
            val usable: Boolean?,
            val name: String?
        )
    }

    @Keep
    data class BarringDto(
        val type: String?,
        val label: String?,
        val status: String?,
        val changeStatus: String?
    )

    /**
     * Each link defaults to null, so this object can be built with only the links that are
     * present.
     */
    @Keep
    data class LinksDto(
        val activateSimCard: LinkDto? = null,
        val lockSimCard: LinkDto? = null,
        val unlockSimCard: LinkDto? = null,
        val replaceSimCard: LinkDto? = null,
    )
}
