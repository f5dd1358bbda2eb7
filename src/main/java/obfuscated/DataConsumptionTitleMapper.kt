/*
 * Turns a contract's data use into what a widget shows. The first pass is kept as the volume to
 * show, except for an obsolete contract. The update state picks a title and an optional subtitle,
 * which are resolved from string resources into a WidgetDataConsumption. A caller that is a widget
 * also gets the title again as its short text.
 */
package obfuscated

import android.content.res.Resources
import de.talvovio.meincongstar.core.models.consumption.data.DataConsumption
import de.talvovio.meincongstar.core.models.consumption.data.DataConsumptionPass
import de.talvovio.meincongstar.core.models.consumption.data.DataConsumptionUpdateState
import de.talvovio.meincongstar.core.models.consumption.data.DataConsumptionUpdateState.*
import de.talvovio.penny.R
import java.time.ZonedDateTime
import javax.inject.Inject

/** A contract's data use as a widget shows it: the pass with its volume, or texts for its state. */
data class WidgetDataConsumption(
    val contractId: String,
    val updateState: DataConsumptionUpdateState,
    val activePass: DataConsumptionPass?,
    val msisdn: String?,
    val lastUpdated: ZonedDateTime?,
    val title: String?,
    val subtitle: String?,
    val shortText: String?,
) {
    /**
     * True only when a pass was kept, so an obsolete contract never has volume information, even
     * if its data use still lists passes.
     */
    val volumeInformationAvailable: Boolean get() = activePass != null
}

/** Chooses what a data use shows: the first pass while there is one, else why there is none. */
class DataConsumptionTitleMapper @Inject constructor(private val resources: Resources) {

    fun mapForWidget(consumption: DataConsumption, isWidget: Boolean): WidgetDataConsumption {
        // The pass is dropped for an obsolete contract because the titles below then describe a
        // missing contract instead.
        val pass = consumption.passes?.firstOrNull()?.takeIf { consumption.updateState != OBSOLETE_CONTRACT_SELECTED }
        // Each state is paired with resource ids. For example, LOADING_INITIALLY gives the loading
        // title with no subtitle, and NOMINAL with no pass gives the no-pass title; any state not
        // listed falls to the generic error title and body.
        val (title, subtitle) = when (consumption.updateState) {
            LOGGED_OUT -> R.string.widget_logged_out_title to R.string.widget_logged_out_subtitle
            NO_CONTRACT_SELECTED, OBSOLETE_CONTRACT_SELECTED -> R.string.widget_no_contract_title to R.string.widget_no_contract_subtitle
            LOADING_INITIALLY -> R.string.widget_loading_title to null
            NOMINAL -> R.string.widget_no_pass_title to null
            else -> R.string.data_consumption_error_title to R.string.data_consumption_error_body
        }
        // The subtitle stays null where the state chose none, and shortText is the same string as
        // the title, but only when isWidget is true.
        return WidgetDataConsumption(
            contractId = consumption.contractId,
            updateState = consumption.updateState,
            activePass = pass,
            msisdn = consumption.customerMsisdn,
            lastUpdated = consumption.timestamp,
            title = resources.getString(title),
            subtitle = subtitle?.let { resources.getString(it) },
            shortText = if (isWidget) resources.getString(title) else null,
        )
    }
}
