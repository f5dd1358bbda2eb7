package de.talvovio.meincongstar.features.helpandservice.service.legacy

import android.view.View
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.features.helpandservice.UrlItem
import de.talvovio.meincongstar.features.helpandservice.UrlItemAdapter
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.shared.database.Customer
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedViews
import de.talvovio.meincongstar.shared.tracking.ViewAndEventTracking
import de.talvovio.penny.R

/**
 * The older help and service screen (ServiceActivity): the list of help entries and what a tap on
 * one of them leads to, sent as a [NextActionWrapper].
 */
class ServiceViewModel @ViewModelInject constructor(
    private val customerModel: CustomerModel,
    private val viewAndEventTracking: ViewAndEventTracking
) : ViewModel(), UrlItemAdapter.UrlItemClickListener {

    /**
     * What a help entry leads to.
     */
    enum class NextAction {
        NAVIGATE_TO_URL,
        NAVIGATE_TO_URL_EXTERNALLY,
        START_WHATSAPP_CLIENT,
        CALL_HOTLINE,
        SHOW_FEEDBACK,
        NAVIGATE_TO_LEGAL
    }

    /**
     * The help entries in the order the screen lists them, each with its page (if any), what a
     * tap does and the view tracked for it.
     */
    enum class NextActionWrapper(
        val urlItem: UrlItem,
        val nextAction: NextAction,
        val trackedView: LegacyTrackedViews? = null
    ) {
        TALVOVIO_HELP(UrlItem(R.string.service_help, R.string.service_help_url), NextAction.NAVIGATE_TO_URL, LegacyTrackedViews.TALVOVIO_HELP_VIEW),
        ASK_SOPHIE(UrlItem(R.string.service_sophie, R.string.service_sophie_url), NextAction.NAVIGATE_TO_URL, LegacyTrackedViews.ASK_SOPHIE_VIEW),
        SERVICE_CHAT(UrlItem(R.string.service_chat, R.string.service_chat_url), NextAction.NAVIGATE_TO_URL, LegacyTrackedViews.SERVICE_CHAT_VIEW),
        SUPPORT_FORUM(UrlItem(R.string.service_support_forum, R.string.service_support_forum_url), NextAction.NAVIGATE_TO_URL, LegacyTrackedViews.SUPPORT_FORUM_VIEW),
        NETWORK_COVERAGE(UrlItem(R.string.network_coverage_title, R.string.service_network_coverage_url), NextAction.NAVIGATE_TO_URL_EXTERNALLY),
        WHATSAPP(UrlItem(R.string.whatsapp_title), NextAction.START_WHATSAPP_CLIENT),
        CALL_HOTLINE(UrlItem(R.string.call_hotline_title), NextAction.CALL_HOTLINE),
        RECOMMEND(UrlItem(R.string.service_recommend, R.string.service_recommend_url), NextAction.NAVIGATE_TO_URL, LegacyTrackedViews.RECOMMENDATION_VIEW),
        FEEDBACK(UrlItem(R.string.feedback_title), NextAction.SHOW_FEEDBACK),
        LEGAL(UrlItem(R.string.service_legal), NextAction.NAVIGATE_TO_LEGAL);

        companion object {
            /** The entry with the title [titleRes]; null when no entry has it. */
            fun findByTitleRes(@StringRes titleRes: Int): NextActionWrapper? =
                values().firstOrNull { it.urlItem.titleRes == titleRes }
        }
    }

    val urlItems: LiveData<List<UrlItem>> = MutableLiveData(NextActionWrapper.values().map { it.urlItem })

    val nextActionEvents = SingleLiveEvent<NextActionWrapper>()

    /** The customer of the last load, whose name and e-mail go into the recommendation page. */
    val customer: Customer?
        get() = customerModel.getCustomer()

    override fun onUrlItemClick(view: View, urlItem: UrlItem) {
        NextActionWrapper.findByTitleRes(urlItem.titleRes)?.let { wrapper ->
            wrapper.trackedView?.let { viewAndEventTracking.trackScreen(it.commonName, SCREEN_CLASS) }
            nextActionEvents.value = wrapper
        }
    }

    companion object {
        private const val SCREEN_CLASS = "ServiceActivity"
    }
}
