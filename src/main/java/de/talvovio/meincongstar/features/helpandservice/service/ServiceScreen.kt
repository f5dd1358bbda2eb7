/*
 * Runs the help-and-service screen: a RecyclerView of service entries, an optional hotline card,
 * and a handler that turns each ServiceItem arriving on the view model's actionEvents flow into
 * navigation, an external link, a phone dial or a feedback dialog. onCreate inflates the lateinit
 * binding, gives the adapter the view model itself, and subscribes to the view model's flows with
 * the view lifecycle owner. The toolbar getter and Content both read the binding, so they depend
 * on onCreate having run first. onStart can also open one item directly from a saved-state entry.
 */
package de.talvovio.meincongstar.features.helpandservice.service

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.shared.tracking.TrackingEventType
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.dialog.FeedBackDialog
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.meincongstar.features.feedback.FeedbackType
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.features.helpandservice.UrlAdapter
import de.talvovio.meincongstar.features.helpandservice.UrlItem
import de.talvovio.meincongstar.shared.ui.customviews.ActivityViewListener
import de.talvovio.meincongstar.shared.util.TalvovioToast
import de.talvovio.meincongstar.features.helpandservice.service.ServiceViewModel.ServiceItem
import de.talvovio.penny.R
import obfuscated.AppLogger
import javax.inject.Inject
import obfuscated.FeedBackItem
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState
import obfuscated.ServiceBinding
import obfuscated.UnknownLinkEvent
import obfuscated.UrlLauncher
import obfuscated.ViewEventTracker

class ServiceScreen(arguments: Bundle) : BaseScreen(arguments) {

    override val toolbarTitle: String
        get() = getString(R.string.service_title_drawer)

    /**
     * Reads the lateinit binding, so it fails if read before onCreate has inflated it.
     */
    override val toolbar: Toolbar
        get() = binding.serviceToolbar

    private val viewModel: ServiceViewModel by viewModels()

    private lateinit var binding: ServiceBinding

    private val mainActivity get() = activity

    @Inject
    lateinit var talvovioToast: TalvovioToast

    @Inject
    lateinit var selectedContractRepository: SelectedContractRepository

    @Inject
    lateinit var urlLauncher: UrlLauncher

    @Inject
    lateinit var systemDataStore: SystemDataStore

    override fun onResume() {
        // Sends the view event on every resume, not only on the first display.
        tracking.trackView(Tracking.ViewEvent(listOf("hilfe-und-service")))
    }

    /**
     * remove both reads and deletes the entry, so only the first onStart after it is set acts on
     * it. The match is by title resource and only among ServiceActions.actions, so a UrlItem whose
     * title matches none of those four items opens nothing.
     */
    override fun onStart() {
        // open the service item matching the url item passed as extra, if any, once
        viewModel.savedStateHandle.remove<UrlItem>(EXTRA_SHOW_URL_ITEM)?.let { urlItemToShow ->
            ServiceActions.actions.firstOrNull { serviceItem ->
                serviceItem.content.titleRes == urlItemToShow.titleRes
            }?.let { viewModel.openServiceItem(it) }
        }
    }

    override fun onCreate(activity: ComponentActivity, viewLifecycleOwner: ScreenLifecycleOwner, screenState: ScreenState) {
        super.onCreate(activity, viewLifecycleOwner, screenState)

        // Must run before anything else touches binding, because the toolbar getter and Content
        // both depend on it.
        binding = ServiceBinding.inflate(inflater)

        val urlListAdapter = UrlAdapter(viewModel)
        val layoutManager = LinearLayoutManager(activity)

        binding.urlList.apply {
            this.layoutManager = layoutManager
            addItemDecoration(ActivityViewListener(activity))
            this.adapter = urlListAdapter
        }

        viewModel.visibleUrlItems.observeWithLifecycle(viewLifecycleOwner) { serviceItems ->
            urlListAdapter.items = serviceItems
            // Each emission replaces the whole list and redraws every row, since
            // notifyDataSetChanged gives the adapter no per-item diff.
            urlListAdapter.notifyDataSetChanged()
        }

        // navigate to next screen according to action event
        viewModel.actionEvents.observeWithLifecycle(viewLifecycleOwner) { serviceItem ->
            when (serviceItem) {
                // Open whatsapp chat intent
                ServiceItem.WhatsApp -> {
                    // The contract number is read from the selected-contract flow's current value
                    // when the event arrives, then formatted into the WhatsApp URL template.
                    val url = Uri.parse(getFormattedString(R.string.whatsapp_url, selectedContractRepository.getSelectedContractFlow().value?.contractNumber.toString()))
                    navigateToIntent(Intent(Intent.ACTION_VIEW, url))
                    tracking.trackEvent("open_whatsapp_service_chat", TrackingEventType.Action, "whatsapp_service_chat_oeffnen", emptyMap())
                }

                ServiceItem.AskSophie, ServiceItem.SupportForum, ServiceItem.NetworkCoverage -> {
                    val content = serviceItem.content

                    val url = getString(content.urlRes)

                    // When no URL string is found, the case is logged and a toast replaces the
                    // link.
                    if (url == null) {
                        AppLogger.log("handleNavigateToUrl: Url for NextAction $serviceItem is empty")
                        talvovioToast.show(mainActivity, getString(R.string.action_not_available))
                    } else {
                        val urlTitle = getString(content.titleRes)
                        urlLauncher.launch(mainActivity, url, UnknownLinkEvent(urlTitle, listOf(url)))
                    }
                }

                ServiceItem.Chat -> {
                    val content = serviceItem.content

                    val urlTitle = getString(content.titleRes)
                    val url = getString(content.urlRes)
                    urlLauncher.launch(mainActivity, url, UnknownLinkEvent(urlTitle, listOf(url)))
                }

                // Open Hotline dialer
                ServiceItem.CallHotline -> {
                    val hotlineNumber = getString(R.string.hotline_number)
                    // The trailing lambda shows the not-available toast whenever dial invokes it.
                    ViewEventTracker.dial(mainActivity, hotlineNumber) {
                        talvovioToast.show(mainActivity, getString(R.string.action_not_available))
                    }
                }

                // Feedback screen
                ServiceItem.Feedback -> {
                    // Visibility starts from feedbackShown. Every Feedback event creates a new
                    // state holder and calls setContent again, replacing any earlier composition
                    // in composeErrorView.
                    val showDialog = mutableStateOf(viewModel.feedbackShown.value)

                    setContent(binding.composeErrorView) {
                        // The options come from urlItems, so the dialog recomposes if that flow
                        // emits while the dialog is open.
                        val dialogItems = viewModel.urlItems.collectAsStateWithLifecycle()

                        // A click first hides the dialog, then acts on the entry at the same
                        // position in the list's current value. For example, pos 1 in [RATING,
                        // PROBLEM] opens the feedback screen with PROBLEM's ordinal.
                        val feedBackList = dialogItems.value.mapIndexed { pos, feedbackType ->
                            FeedBackItem(
                                text = stringResource(id = feedbackType.label),
                                showLeavingAppIconOnConfirmButton = feedbackType == FeedbackType.RATING,
                                onFeedBackItemClick = {
                                    showDialog.value = false

                                    when (dialogItems.value[pos]) {
                                        FeedbackType.RATING -> viewModel.survey.show()
                                        FeedbackType.PROBLEM, FeedbackType.IDEA -> {
                                            // Only the enum ordinal is passed, so the receiving
                                            // screen must decode it against the same FeedbackType
                                            // order; reordering the enum changes which type
                                            // arrives.
                                            navController.navigateToPath(
                                                path = "feedback",
                                                bundle = Bundle().apply { putInt("intent_extra_feedback_type", dialogItems.value[pos].ordinal) }
                                            )
                                        }

                                        // Uses the launch overload that takes the Play Store URL
                                        // and the not-installed message rather than an
                                        // UnknownLinkEvent.
                                        FeedbackType.PLAYSTORE -> urlLauncher.launch(
                                            mainActivity,
                                            getString(R.string.playstore_url),
                                            getString(R.string.feedback_google_play_not_installed),
                                            null
                                        )
                                    }
                                }
                            )
                        }

                        // Both dismissing the dialog and any option click set this state to false,
                        // which drops the dialog on the next recomposition.
                        if (showDialog.value) {
                            FeedBackDialog(
                                title = getString(R.string.feedback_dialog_title),
                                feedbackActions = feedBackList,
                                cancelable = true,
                                onDismiss = {
                                    showDialog.value = false
                                }
                            )
                        }
                    }
                }

                // Open legal screen
                ServiceItem.Legal -> {
                    navController.navigateToPath("legal")
                }
            }
        }

        // Shows each message the view model emits as a toast on this activity.
        viewModel.snackbarMessages
            .observeWithLifecycle(viewLifecycleOwner) {
                talvovioToast.show(activity, it)
            }

        viewModel.feedbackEnabled.observeWithLifecycle(viewLifecycleOwner) {
            // Only a true value sets the card's content; a false value leaves the card as it was.
            if (it) {
                binding.hotlineCard.apply {
                    // A ComposeView finds its lifecycle owner in the view tree, so the owner is
                    // attached before setContent.
                    setViewTreeLifecycleOwner(viewLifecycleOwner)

                    setContent {
                        HotlineCard { phoneNumber ->
                            ViewEventTracker.dial(mainActivity, phoneNumber) {
                                talvovioToast.show(mainActivity, getString(R.string.action_not_available))
                            }
                        }
                    }
                }
            }
        }
    }

    @Composable
    override fun Content() {
        // Hosts the view hierarchy inflated in onCreate, so composition must not start before
        // onCreate has run.
        LegacyView(binding.root)
    }

    companion object {
        /**
         * Key for the saved-state entry read in onStart. Whoever sets the entry must use this
         * exact text, spaces included.
         */
        const val EXTRA_SHOW_URL_ITEM = "EXTRA SHOW URL ITEM"
    }
}
