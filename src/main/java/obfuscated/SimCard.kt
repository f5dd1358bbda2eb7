package obfuscated

import android.os.Parcelable
import de.talvovio.meincongstar.core.domain.SimType
import de.talvovio.meincongstar.core.network.mars.simcard.SimCardDto
import de.talvovio.meincongstar.core.network.mars.simcard.SimRole
import kotlinx.parcelize.Parcelize

/** An entry of the SIM card list: a contract's card, or the tile that books another one. */
sealed interface SimCardItem

/** The tile of the list that offers booking an extra (multi-)SIM card. */
data object SimCardDetail : SimCardItem

/**
 * A SIM card of a contract with its PIN/PUK and the server links that manage it; a missing link
 * means that action is not offered.
 */
@Parcelize
data class SimCard(
    val id: String,
    val label: String?,
    val pin: String?,
    val puk: String?,
    val iccid: String?,
    val phoneNumber: String?,
    val role: SimRole,
    val simType: SimType,
    val isActive: Boolean,
    val hasOpenRequest: Boolean,
    val links: SimCardLinks,
) : SimCardItem, Parcelable {

    /** An extra card of the contract, which can be cancelled on its own. */
    val isMultiSim get() = role == SimRole.MULTI_CARD

    @Parcelize
    data class SimCardLinks(
        val activate: Link? = null,
        val lock: Link? = null,
        val unlock: Link? = null,
        val replace: Link? = null,
    ) : Parcelable
}

/** The card as the app shows it; a card without id is known by its ICCID. */
fun SimCardDto.toSimCard() = SimCard(
    id = id ?: iccid.orEmpty(),
    label = label,
    pin = pin,
    puk = puk,
    iccid = iccid,
    phoneNumber = phoneNumber?.let { "${it.areaCode} ${it.cli}" },
    role = SimRole.entries.firstOrNull { it.name == simRole } ?: SimRole.UNKNOWN,
    simType = SimType.fromApiValue(simType),
    isActive = validity?.state?.usable == true,
    hasOpenRequest = barrings.orEmpty().any { !it.changeStatus.isNullOrEmpty() },
    links = SimCard.SimCardLinks(
        activate = links?.activateSimCard?.link(),
        lock = links?.lockSimCard?.link(),
        unlock = links?.unlockSimCard?.link(),
        replace = links?.replaceSimCard?.link(),
    ),
)
