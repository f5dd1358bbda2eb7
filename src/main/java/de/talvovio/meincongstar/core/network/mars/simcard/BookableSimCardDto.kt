package de.talvovio.meincongstar.core.network.mars.simcard

import androidx.annotation.Keep

/**
 * A SIM card that can be booked in addition for a contract.
 */
@Keep
class BookableSimCardDto
