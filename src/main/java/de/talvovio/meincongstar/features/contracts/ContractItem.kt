package de.talvovio.meincongstar.features.contracts

import android.content.res.Resources
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.features.contracts.avatar.AvatarModel
import de.talvovio.meincongstar.features.contracts.mars.ContractSummary
import de.talvovio.meincongstar.features.main.mars.Status
import de.talvovio.meincongstar.shared.tracking.ViewAndEventTracking
import de.talvovio.meincongstar.shared.util.toLiveData
import de.talvovio.penny.R
import org.threeten.bp.format.DateTimeFormatter
import rx.Observable

/**
 * One contract in the list of contracts: its number (or tariff name when it has none), tariff,
 * state and picture, and what a tap on it does.
 */
class ContractItem(
    resources: Resources,
    val contractSummary: ContractSummary,
    dateTimeFormatter: DateTimeFormatter,
    systemDataStore: SystemDataStore,
    avatarModel: AvatarModel,
    private val viewAndEventTracking: ViewAndEventTracking
) {

    val contractId: String = contractSummary.id.orEmpty()

    val title: String = contractSummary.msisdn?.toFormattedPhoneNumberString()
        ?: contractSummary.productName.orEmpty()

    val productName: String = contractSummary.productName.orEmpty()

    /** The state, with the contract's end date when it is terminated, e.g. "Gekündigt zum 31.12.2024". */
    val stateText: String = contractSummary.productState?.let { state ->
        val endDate = contractSummary.endDate
        if (endDate != null && (state == Status.TERMINATION_PLACED || state == Status.TERMINATED))
            resources.getString(R.string.contracts_state_with_end_date, resources.getString(state.nameResId), dateTimeFormatter.format(endDate))
        else resources.getString(state.nameResId)
    }.orEmpty()

    /** The contract that is selected now; a tap just returns to its overview. */
    val isNonFamilyMainContract: Boolean = contractSummary.id != null && contractSummary.id == systemDataStore.contractId

    /** A contract that can be administered is selected (loaded) when tapped; others show their details. */
    val shouldBeCreated: Boolean = contractSummary.isAdministrable

    /** The picture chosen for the contract's number; null while there is none. */
    val avatar: LiveData<Bitmap?> = (contractSummary.msisdn?.let { msisdn ->
        avatarModel.observeAvatar(msisdn).map { it?.bitmap }
    } ?: Observable.just<Bitmap?>(null)).toLiveData(true)
}
