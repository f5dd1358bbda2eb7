/*
 * Backs the help-and-service screen: it publishes which link items to show, turns clicks on them
 * into one-shot action events, and reports through a snackbar when chat is closed. At start it
 * lists every ServiceActions entry, then removes any whose remote-config flag reads false, logging
 * the error and keeping the item if the flag read throws. A click on a UrlItem is mapped back to
 * its ServiceItem and passed to openServiceItem. That method checks chat opening hours, sets some
 * titles, and emits the item on actionEvents.
 */
package de.talvovio.meincongstar.features.helpandservice.service

import android.content.res.Resources
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.customer.CustomerRepository
import de.talvovio.meincongstar.shared.remoteconfig.RemoteConfig
import de.talvovio.meincongstar.core.util.emitInScope
import de.talvovio.meincongstar.core.util.observe
import de.talvovio.meincongstar.features.helpandservice.UrlAdapter
import de.talvovio.penny.R
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import de.talvovio.meincongstar.features.feedback.FeedbackType
import de.talvovio.meincongstar.features.helpandservice.UrlItem
import de.talvovio.meincongstar.features.helpandservice.service.ServiceViewModel.ServiceItem.*
import de.talvovio.meincongstar.shared.util.Clock
import javax.inject.Inject
import obfuscated.Survey
import org.threeten.bp.DayOfWeek
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId

class ServiceViewModel @Inject constructor(
    val savedStateHandle: SavedStateHandle,
    customerRepository: CustomerRepository,
    private val selectedContractRepository: SelectedContractRepository,
    private val remoteConfig: RemoteConfig,
    private val resources: Resources,
    private val clock: Clock,
    val survey: Survey,
) : BaseViewModel(), UrlAdapter.UrlClickListener {

    /**
     * Begins empty and is filled from ServiceActions in init, minus items whose remote flag is
     * off.
     */
    val visibleUrlItems: MutableStateFlow<List<UrlItem>> = MutableStateFlow(emptyList())

    val urlItems: MutableStateFlow<List<FeedbackType>> = MutableStateFlow(FeedbackType.entries)

    /**
     * Has no replay, so a collector only receives actions emitted after it subscribes.
     */
    val actionEvents: MutableSharedFlow<ServiceItem> = MutableSharedFlow()

    val snackbarMessages: MutableSharedFlow<String> = MutableSharedFlow()

    /**
     * Mirrors the survey's enabled state for as long as viewModelScope is active.
     */
    val feedbackEnabled: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Only openServiceItem sets this, to true, when Feedback is opened; nothing here sets it back
     * to false.
     */
    val feedbackShown: MutableStateFlow<Boolean> = MutableStateFlow(false)

    init {
        viewModelScope.launch {
            visibleUrlItems.value = ServiceActions.actions.map { it.content }
        }

        survey.isEnabled().observe(viewModelScope) { enabled ->
            feedbackEnabled.value = enabled
        }

        // Hide items whose remote config flag is disabled
        ServiceActions.actions
            .filter { it.remoteConfig != null }
            .forEach { action ->
                action.remoteConfig?.let { config ->
                    try {
                        // Reads the flag's current value once. A flag that changes later does not
                        // bring the item back or hide it again. With the defaults, Chat stays
                        // visible and WhatsApp is hidden until their flags say otherwise.
                        remoteConfig.flagFlow(config.key, config.defaultValue).value.let { enabled ->
                            if (!enabled) {
                                visibleUrlItems.value =
                                    visibleUrlItems.value.filter { it != action.content }
                            }
                        }
                    }catch (e: Throwable){
                        AppLogger.e(e, "Failed to retrieve remote config for key '%s'", config.key)
                    }

                }
            }
    }

    /**
     * Finds the first action whose content equals the clicked UrlItem. A click with no match does
     * nothing.
     */
    override fun onUrlClick(urlItem: UrlItem) {
        ServiceActions.actions
            .find { it.content == urlItem }
            ?.let { openServiceItem(it) }
    }

    /**
     * Chat is only emitted during opening hours. Every other item passes straight to the when
     * below, which covers each ServiceItem subtype, so a new subtype needs a branch there.
     */
    fun openServiceItem(item: ServiceItem) {

        // Don't emit action if Chat is not available at the moment
        if (item == Chat) {
            // Converts to Berlin time whatever the device's zone is, so the hours below are Berlin
            // hours.
            val serviceTime = Instant.now(clock).atZone(ZoneId.of("Europe/Berlin"))
            if (serviceTime.dayOfWeek in listOf(
                    DayOfWeek.MONDAY,
                    DayOfWeek.TUESDAY,
                    DayOfWeek.WEDNESDAY,
                    DayOfWeek.THURSDAY,
                    DayOfWeek.FRIDAY,
                    DayOfWeek.SATURDAY
                )
            ) {
                // Monday to Saturday, chat is open while the hour is 8 to 21. At Saturday 21:59
                // the hour is 21, so the chat opens. At 22:00 it shows the snackbar and returns.
                if (serviceTime.hour !in 8 until 22) {
                    snackbarMessages.emitInScope(
                        viewModelScope, resources.getString(R.string.service_chat_not_available)
                    )
                    return
                }
            } else {
                // On Sunday, chat is open while the hour is 9 to 17. At 18:05 the hour is 18,
                // which is outside the range, so no action is emitted.
                if (serviceTime.hour !in 9 until 18) {
                    snackbarMessages.emitInScope(
                        viewModelScope, resources.getString(R.string.service_chat_not_available)
                    )
                    return
                }
            }
        }

        // set title at runtime
        when (item) {
            AskSophie, SupportForum, NetworkCoverage -> {
                // Each item is a singleton, so this title stays on the shared object and is
                // overwritten on every open.
                item.title = resources.getString(item.content.titleRes)
                actionEvents.emitInScope(viewModelScope, item)
            }

            is CallHotline, Chat, Feedback, Legal, WhatsApp -> {
                if (item == Feedback) {
                    feedbackShown.value = true
                }
                actionEvents.emitInScope(viewModelScope, item)
            }
        }

    }

    /**
     * Pairs each service entry with the UrlItem shown for it and an optional remote-config flag
     * that can hide it.
     */
    sealed class ServiceItem(
        val content: UrlItem,
        val remoteConfig: NextActionRemoteConfig? = null
    ) {
        /**
         * Stays null until openServiceItem fills it, which only happens for the three items in the
         * first when branch.
         */
        var title: String? = null

        data object CallHotline :
            ServiceItem(
                content = UrlItem(titleRes = R.string.call_hotline_title)
            )

        data object Chat :
            ServiceItem(
                content = UrlItem(R.string.service_chat, R.string.service_chat_url),
                remoteConfig = NextActionRemoteConfig("talvovioHelpChat", true)
            )

        data object AskSophie :
            ServiceItem(
                content = UrlItem(R.string.service_sophie, R.string.service_sophie_url)
            )

        data object Feedback :
            ServiceItem(
                content = UrlItem(R.string.feedback_title)
            )

        data object Legal :
            ServiceItem(
                content = UrlItem(R.string.service_legal)
            )

        data object NetworkCoverage :
            ServiceItem(
                content = UrlItem(
                    R.string.network_coverage_title,
                    R.string.service_network_coverage_url
                )
            )

        data object SupportForum :
            ServiceItem(
                content = UrlItem(R.string.service_support_forum, R.string.service_support_forum_url)
            )

        data object WhatsApp : ServiceItem(
            content = UrlItem(titleRes = R.string.whatsapp_title),
            remoteConfig = NextActionRemoteConfig("showWhatsAppHotline", false)
        )

    }

    /**
     * The key is the remote-config flag name. The defaultValue is passed to flagFlow and applies
     * when the flag has no value of its own.
     */
    data class NextActionRemoteConfig(
        val key: String,
        val defaultValue: Boolean
    )
}
