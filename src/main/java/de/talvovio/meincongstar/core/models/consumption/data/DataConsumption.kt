package de.talvovio.meincongstar.core.models.consumption.data

import de.talvovio.meincongstar.core.domain.DataPassType
import java.time.ZonedDateTime
import obfuscated.DataConsumptionStep

/**
 * The data use of one contract as the repository last knew it: the contract's titles and number,
 * when the backend answered, its passes, and how the last update went.
 */
data class DataConsumption(
    val contractId: String,
    val contractTitle: String? = null,
    val contractSubTitle: String? = null,
    val contractShortTitle: String? = null,
    val customerMsisdn: String? = null,
    val timestamp: ZonedDateTime? = null,
    val bookableDataPassesAvailable: Boolean = false,
    val passes: List<DataConsumptionPass>? = null,
    val updateState: DataConsumptionUpdateState = DataConsumptionUpdateState.NOMINAL,
)

/**
 * One data pass of a contract (the tariff's own volume or a booked pass): volume and use in bytes,
 * the time left split into days, hours and minutes, and its last day.
 */
data class DataConsumptionPass(
    val passName: String? = null,
    val initialVolumeBytes: Long = 0,
    val usedBytes: Long = 0,
    val expectedConsumption: String? = null,
    val downloadBandwitdth: String? = null,
    val speedStepDown: Boolean = false,
    val hoursLeft: Long = 0,
    val minutesLeft: Long = 0,
    val secondsLeft: Long = 0,
    val messagingOption: Boolean = false,
    val endDate: String? = null,
    val steps: List<DataConsumptionStep>? = null,
    val type: DataPassType = DataPassType.OTHER,
    val lowDataWarning: Boolean = false,
) {
    val isSpeedStepDown: Boolean get() = speedStepDown
}

/** How the last update of a contract's data use went. */
enum class DataConsumptionUpdateState {
    NOMINAL,
    LOADING_INITIALLY,
    DEVICE_IS_OFFLINE,
    IO_ERROR,
    HTTP_ERROR,
    OBSOLETE_CONTRACT_SELECTED,
    LOGGED_OUT,
    NO_CONTRACT_SELECTED,
}
