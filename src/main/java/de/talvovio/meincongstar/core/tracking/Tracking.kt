/*
 * Collects analytics events, view events and custom properties from the app and forwards them to a
 * TealiumTracker, holding them back until readiness is known. Each call posts its work through
 * Coroutine.background. While the enabled flag, the Tealium instance or the stored device id is
 * still missing, the item goes into eventQueue. init must run first so that the combined user and
 * remote-config switches reach handleTrackingStateUpdate, which sets trackingEnabled, drains or
 * clears the queue, and replaces scope, where the customer subscriptions live. Once ready, items
 * go straight to the tracker only while tracking is enabled; otherwise they are dropped.
 */
package de.talvovio.meincongstar.core.tracking

import android.app.Application
import android.os.Parcel
import android.os.Parcelable
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.models.customer.CustomerRepository
import de.talvovio.meincongstar.shared.remoteconfig.RemoteConfig
import de.talvovio.meincongstar.shared.tracking.TrackingEventType
import kotlinx.coroutines.job
import java.util.Collections
import java.util.concurrent.ConcurrentLinkedQueue
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import obfuscated.AppLogger
import obfuscated.ApplicationScope
import java.time.Clock
import obfuscated.Coroutine
import obfuscated.FirebaseCrashlyticsWrapper
import obfuscated.StringHasher
import obfuscated.UnknownLinkEvent
import obfuscated.UrlUtils

@Singleton
class Tracking @Inject constructor(
    internal val application: Application,
    internal val systemDataStore: SystemDataStore,
    private val remoteConfig: RemoteConfig,
    internal val tealiumTracker: TealiumTracker,
    internal val clock: Clock,
    private val customerRepository: CustomerRepository,
    private val stringHasher: StringHasher,
    private val firebaseCrashlyticsWrapper: FirebaseCrashlyticsWrapper
) {

    /**
     * Values are stored here whether or not tracking is enabled; the map is synchronized because
     * writes happen inside background coroutines.
     */
    val extraProperties: MutableMap<String, Any?> = Collections.synchronizedMap(mutableMapOf<String, Any?>())

    /**
     * Filled while isNotReady is true. handleTrackingStateUpdate replays it in insertion order
     * when tracking turns on and clears it when tracking turns off.
     */
    internal val eventQueue = ConcurrentLinkedQueue<TrackingEvent>()
    /**
     * Null means the combined switch is still unknown, which also makes isNotReady true; it is
     * true only when both the user and remote config allow tracking.
     */
    internal val trackingEnabled: MutableStateFlow<Boolean?> = MutableStateFlow(null)

    /**
     * Set by every view tracking call before the readiness check, so it holds the last requested
     * view even when that view was queued or dropped.
     */
    var contentGroups: List<String> = Collections.emptyList()
        private set

    /** The content groups of the last tracked view, under the name the product change reads them. */
    val trackedIds: List<String> get() = contentGroups

    /**
     * Replaced by handleTrackingStateUpdate on every state change, which cancels the customer
     * collectors launched in the previous instance.
     */
    internal var scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * True while the tracking state, the Tealium instance or the device id is not available yet
     */
    private val isNotReady: Boolean
        get() = trackingEnabled.value == null ||
                tealiumTracker.tealiumInstance.value == null ||
                systemDataStore.tealiumDeviceId.value == null

    /**
     * [name] name of the custom property
     * [setInDataLayer] if true it sets the extra property as key-value pair in the dataLayer map
     */
    fun setExtraProperty(
        name: String,
        value: String?,
        setInDataLayer: Boolean = false,
        persistInDataLayer: Boolean = true
    ) {
        // The work runs on a background coroutine, so the property may not be set yet when this
        // method returns.
        Coroutine.background {
            if (value == null) extraProperties.remove(name) else extraProperties[name] = value

            if (setInDataLayer) {
                // Removing a property is passed to the tracker at once, without the readiness or
                // enabled checks used for non-null values.
                if (value == null) {
                    tealiumTracker.setExtraProperty(name, null, persistInDataLayer)
                } else {
                    // The queued entry does not carry persistInDataLayer; on replay the property
                    // is always set as persisted.
                    if (isNotReady)
                        eventQueue.add(TrackingEvent.ExtraProperty(name, value))
                    else if (isTrackingEnabled())
                        tealiumTracker.setExtraProperty(name, value, persistInDataLayer)
                }
            }
        }
    }

    /**
     * [url] the base url to add tealium params to
     */
    fun addTealiumParams(url: String): String = if (isTrackingEnabled()) {
        val tealiumDeviceId = systemDataStore.tealiumDeviceId.value
        // Yields e.g. wt_eid=<device id>&wt_t=<epoch millis>. It is built before the null check,
        // so a missing id is only logged and the url comes back unchanged.
        val tealiumParams = "${WT_EID_KEY}=${tealiumDeviceId}&${WT_T_KEY}=${clock.millis()}"

        if (tealiumDeviceId == null) {
            val message = "tealiumDeviceId is null although tracking is enabled"
            AppLogger.e(IllegalStateException(message), message)
            url
        } else
            UrlUtils.addQueryParametersToUrl(url, tealiumParams)
    } else url

    /**
     * Initialize all handlers for tracking
     */
    fun init() {
        Coroutine.background {
            // When the application-wide job completes, whichever scope is current at that moment
            // is cancelled, stopping the customer collectors with the application.
            ApplicationScope.coroutineContext.job.invokeOnCompletion {
                scope.cancel()
            }

            // Until this subscription first emits with both inputs non-null, all tracking calls
            // are queued.
            subscribeToTrackingEnabledChanges()
        }
    }

    /**
     * Returns true if tracking is enabled (by the user and RemoteConfig switch)
     */
    fun isTrackingEnabled(): Boolean = trackingEnabled.value == true

    fun trackEventWithDetails(
        trackingEventName: String,
        screenEventName: String,
        details: List<String>,
        type: TrackingEventType
    ) {
        val params = mutableMapOf<String, Any?>()
        // Numbering starts at 1: details ["a", "b"] become event_detail_1=a and event_detail_2=b.
        details.forEachIndexed { index, value ->
            params["event_detail_${index + 1}"] = value
        }

        trackEvent(trackingEventName, type, screenEventName, params)
    }

    /**
     * Tracks an event with the given [name], [type], [description] and [params].
     */
    fun trackEvent(
        name: String,
        type: TrackingEventType,
        description: String,
        params: Map<String, Any?>
    ) {
        Coroutine.background {
            // Params are copied into a LinkedHashMap, so later changes to the caller's map do not
            // reach a queued event. The timestamp is taken now, so a replayed event keeps its
            // original time.
            val event = TrackingEvent.Event(name, LinkedHashMap<String, Any?>(params))
            if (isNotReady)
                eventQueue.add(event)
            else if (isTrackingEnabled())
                tealiumTracker.trackEvent(event.timestamp, event.name, event.params)
        }
    }

    /**
     * Passes the parcelable ViewEvent's fields into the shared view tracking path.
     */
    fun trackView(viewEvent: ViewEvent) =
        trackViewEvent(viewEvent.contentGroups, viewEvent.params, viewEvent.name)

    fun trackWeblinkClick(trackingData: UnknownLinkEvent) {
        val params = mutableMapOf<String, Any?>()
        trackingData.trackingParams.forEachIndexed { index, value ->
            params["event_detail_${index + 1}"] = value
        }
        // Uses the same event_detail_N numbering as trackEventWithDetails, with a fixed event name
        // and a description prefixed with weblink_.
        trackEvent("weblink_clicked", TrackingEventType.Action, "weblink_${trackingData.linkEventName}", params)
    }

    /** Tracks the event [name] of the screen event [screenEventName] with its [details]. */
    fun trackEvent(name: String, screenEventName: String, details: List<String>, type: TrackingEventType) =
        trackEventWithDetails(name, screenEventName, details, type)

    /**
     * Tracks the view [trackedIds] with the products it shows; a list of values is tracked as its
     * comma separated items.
     */
    fun trackView(trackedIds: List<String>, productsToTrack: Map<String, Any>) =
        trackViewEventWithParams(trackedIds, productsToTrack.mapValues { (_, value) -> (value as? List<*>)?.joinToString(",") ?: value.toString() })

    /**
     * Tracks a view event with the given content groups and params.
     */
    fun trackViewEventWithParams(
        contentGroups: List<String>,
        params: Map<String, String> = Collections.emptyMap(),
    ) = trackViewEvent(contentGroups, params, name = "")

    private fun trackViewEvent(contentGroups: List<String>, params: Map<String, String>, name: String) {
        Coroutine.background {
            this.contentGroups = contentGroups
            // Only the name and params go into the event; the content groups are kept solely in
            // contentGroups.
            val event = TrackingEvent.ViewEvent(name, LinkedHashMap<String, Any?>(params))
            if (isNotReady)
                eventQueue.add(event)
            else if (isTrackingEnabled())
                tealiumTracker.trackView(event.timestamp, event.name, event.params)
        }
    }

    private fun subscribeToTrackingEnabledChanges() {
        ApplicationScope.launch {
            // combine emits once both flows have produced a value, then again on each change of
            // either. It is launched in ApplicationScope rather than scope, so the scope reset
            // inside handleTrackingStateUpdate does not cancel this collector.
            combine(
                systemDataStore.userTrackingEnabled,
                remoteConfig.trackingEnabled
            ) { userEnabledTracking, remoteConfigTrackingEnabled ->
                handleTrackingStateUpdate(userEnabledTracking, remoteConfigTrackingEnabled)
            }.collect()
        }
    }

    /**
     * Called on every enable, so each call starts a fresh collector in the new scope. The customer
     * id is hashed before being set, and a null customer removes the property.
     */
    internal fun subscribeToCustomerChange() {
        scope.launch {
            customerRepository.customerState.collect { customer ->
                setExtraProperty("customer_id", customer?.id?.let { stringHasher.hash(it) }, true)
            }
        }
    }

    /**
     * Two separate collectors keep product_type and rate_plan in the data layer in step with the
     * current customer; a null customer or field removes the property.
     */
    internal fun subscribeToValuesFromCustomer() {
        scope.launch {
            customerRepository.customerState.collect { customer ->
                setExtraProperty("product_type", customer?.productType?.name, true)
            }
        }
        scope.launch {
            customerRepository.customerState.collect { customer ->
                setExtraProperty("rate_plan", customer?.ratePlan, true)
            }
        }
    }

    companion object {
        /**
         * Query keys used by addTealiumParams; WT_EID_KEY is also the data-layer key for the
         * device id.
         */
        internal const val WT_EID_KEY = "wt_eid"
        internal const val WT_T_KEY = "wt_t"
    }

    /**
     * Queue items: each timestamp defaults to creation time, so replayed items keep the time they
     * were posted.
     */
    internal sealed class TrackingEvent {
        data class Event(
            val name: String,
            val params: Map<String, Any?>,
            val timestamp: Long = System.currentTimeMillis()
        ) : TrackingEvent()

        data class ExtraProperty(
            val name: String,
            val value: Any?
        ) : TrackingEvent()

        data class ViewEvent(
            val name: String,
            val params: Map<String, Any?>,
            val timestamp: Long = System.currentTimeMillis()
        ) : TrackingEvent()
    }

    /**
     * A view description that can be sent through a Parcel. The layout written in writeToParcel
     * must match the read order in CREATOR.
     */
    data class ViewEvent(
        val contentGroups: List<String>,
        val params: Map<String, String> = Collections.emptyMap(),
        val name: String = ""
    ) : Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.run {
                writeStringList(contentGroups)
                // Params are written as a count followed by key and value pairs, e.g. {a=1}
                // becomes 1, "a", "1".
                writeInt(params.size)
                params.forEach {
                    writeString(it.key)
                    writeString(it.value)
                }
                writeString(name)
            }
        }

        companion object CREATOR : Parcelable.Creator<ViewEvent> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): ViewEvent {
                // Reads in the same order as writeToParcel: the content groups, the param count,
                // each key and value in turn, then the name.
                val context = parcel.createStringArrayList()
                val size = parcel.readInt()
                val params = LinkedHashMap<String?, String?>(size)
                repeat(size) {
                    val key = parcel.readString()
                    val value = parcel.readString()
                    params[key] = value
                }
                val name = parcel.readString()

                return ViewEvent(
                    name = name!!,
                    contentGroups = context!!,
                    params = params as Map<String, String>
                )
            }

            override fun newArray(size: Int): Array<ViewEvent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
