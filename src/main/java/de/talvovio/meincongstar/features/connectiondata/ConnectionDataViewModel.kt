/*
 * Holds the state of the connection data screen, switching between a records list and a settings
 * page with active and short-format toggles. At creation it listens for records, takes the first
 * contract's connection data config, picks the starting page and starts a refresh. The toggles
 * send the combined active/format choice to ConnectionDataModel and, on success, update the local
 * config. Every Rx subscription goes into one CompositeSubscription that is cleared when the view
 * model is cleared.
 */
package de.talvovio.meincongstar.features.connectiondata

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import androidx.lifecycle.MutableLiveData
import de.talvovio.livedata.combineLatest
import androidx.lifecycle.map
import de.talvovio.livedata.mapEditable
import de.talvovio.meincongstar.features.connectiondata.mars.Record
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.shared.database.ConnectionDataConfig
import de.talvovio.meincongstar.shared.database.ConnectionDataFormat
import de.talvovio.meincongstar.core.network.MarsError
import de.talvovio.meincongstar.shared.tracking.ConnectionDataTracking
import de.talvovio.meincongstar.shared.util.TalvovioToast
import de.talvovio.meincongstar.shared.util.ViewUtils
import de.talvovio.meincongstar.shared.util.askUserToRetryOnError
import de.talvovio.meincongstar.shared.util.toLiveData
import de.talvovio.penny.R
import rx.subscriptions.CompositeSubscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

class ConnectionDataViewModel @ViewModelInject constructor(
    private val connectionDataModel: ConnectionDataModel,
    customerModel: CustomerModel,
    private val talvovioToast: TalvovioToast,
    private val context: Application,
    private val connectionDataTracking: ConnectionDataTracking
) : ViewModel() {

    // private compositeSubscription
    private val subscriptions = CompositeSubscription()

    // layout interface
    val settingsVisible = MutableLiveData(false)
    val showRecords = settingsVisible.map { !it }
    val loading = MutableLiveData(false)
    val title = settingsVisible.map { if (it) context.getString(R.string.connection_data_title_settings) else context.getString(R.string.connection_data_title) }

    // private
    private val records = MutableLiveData(emptyList<Record>())
    /**
     * Stays null until the first contract arrives.
     */
    private val config = MutableLiveData<ConnectionDataConfig?>(null)

    // layout interface (editable)
    val connectionDataActive = config.mapEditable(null, false) { it != null && it.active }
    /**
     * Short format is on only when the stored format string equals SHORT's formatDescription.
     */
    val shortFormatActive = config.mapEditable(null, false) { it?.format == ConnectionDataFormat.SHORT.formatDescription }

    // layout interface
    val recordItems = records.map { it.map { record -> RecordItem(record, context) } }
    val connectionDataState = connectionDataModel.connectionData().toLiveData(true)
    /**
     * Shown only when connectionDataState is exactly false and the record list is empty; a null
     * state hides the message.
     */
    val emptyMessageVisible = combineLatest(connectionDataState, records) { loading, recordItems ->
        loading == false && recordItems != null && recordItems.isEmpty()
    }

    /**
     * Set only by openSettings, so handleBack can tell settings the user opened apart from
     * settings shown at start.
     */
    private var showingSettings = false

    init {
        subscriptions.add(connectionDataModel.records()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                records.value = it
                // Logs one tracking event per emission, for example "no data available" for an
                // empty list.
                connectionDataTracking.trackEvent(if (it.isEmpty()) "no data available" else "shown")
            }, { throwable ->
                Timber.e(throwable, "Failed to emit connectionData")
            }))

        // Only the first contract is used; later contract changes don't update config.
        subscriptions.add(customerModel.getContractObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .first()
            .subscribe({ contract ->
                config.value = contract.connectionDataConfig
                // Only an explicit false is tracked as inactive; a null config logs nothing.
                if (contract.connectionDataConfig?.active == false) {
                    connectionDataTracking.trackEvent("inactive")
                }
            }, {
                showErrorToast(it)
            }))

        // display settings if connection data is not active
        settingsVisible.value = customerModel.getContract()?.connectionDataConfig?.active != true

        // Success does nothing here; on error a MarsError is tracked with its errorReason and any
        // other failure as "technical".
        subscriptions.add(connectionDataModel.refresh()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, {
                showErrorToast(it)
                val errorReason = if(it is MarsError) it.errorReason else "technical"
                connectionDataTracking.trackError(errorReason)
            }))
    }

    fun onActiveToggled(view: View, isActive: Boolean) {
        // The other toggle's current value is sent too, so both settings go in one request.
        configureConnectionData(isActive, shortFormatActive.value == true, ViewUtils.getActivity(view))
        connectionDataTracking.trackActiveToggled(isActive)
    }

    fun onShortFormatToggled(view: View, isShortFormat: Boolean) {
        configureConnectionData(connectionDataActive.value == true, isShortFormat, ViewUtils.getActivity(view))
    }

    override fun onCleared() {
        super.onCleared()
        subscriptions.clear()
    }

    private fun configureConnectionData(active: Boolean, shortFormat: Boolean, context: Activity?) {
        if (context == null) {
            Timber.e("Context must not be null")
            return
        }

        // Example: active=false gives NONE whatever shortFormat is; active=true with
        // shortFormat=true gives SHORT.
        val format = when {
            !active -> ConnectionDataFormat.NONE
            shortFormat -> ConnectionDataFormat.SHORT
            else -> ConnectionDataFormat.FULL
        }

        // Captured before the request so the success handler copies the config as it was at call
        // time.
        val oldConfig = config.value

        loading.value = true

        subscriptions.add(connectionDataModel.setConnectionData(active, format, )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnCompleted {
                loading.value = false
            }
            .askUserToRetryOnError(context, message = { throwable -> errorMessage(throwable) })

            .subscribe({
                // A missing config is replaced by a default ConnectionDataConfig before active and
                // format are copied in.
                config.value = (oldConfig ?: ConnectionDataConfig()).copy(active = active, format = format.formatDescription)
            }, {
                // An error that reaches this handler finishes the activity.
                context.run { finish() }
            }))
    }

    private fun showErrorToast(throwable: Throwable) {
        talvovioToast.show(context, errorMessage(throwable), Toast.LENGTH_LONG)
    }

    private fun errorMessage(throwable: Throwable): String {
        // A MarsError with a message is shown as is; anything else gets the generic error string.
        return if (throwable is MarsError && throwable.message != null)
            throwable.message!!
        else
            context.getString(R.string.error_dialog_message)
    }

    fun openSettings() {
        showingSettings = true
        settingsVisible.value = true
    }

    fun handleBack(activity: ConnectionDataActivity) {
        when {
            // Example: with an active config and settings opened from the list, the first back
            // returns to the list and the second finishes; an inactive config finishes at once.
            config.value?.active == false -> activity.finish()
            showingSettings -> {
                showingSettings = false
                settingsVisible.value = false
            }
            else -> activity.finish()
        }
    }
}
