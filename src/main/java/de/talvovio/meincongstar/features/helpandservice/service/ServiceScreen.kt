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
import de.talvovio.meincongstar.features.helpandservice.UrlListAdapter
import de.talvovio.meincongstar.features.helpandservice.service.ServiceViewModel.ServiceItem
import de.talvovio.penny.R
import obfuscated.AppLogger
import obfuscated.TalvovioToast
import obfuscated.DividerDecoration
import obfuscated.FeedBackItem
import obfuscated.Inject
import obfuscated.LifecycleOwner
import obfuscated.ScreenState
import obfuscated.ServiceBinding
import obfuscated.UnknownLinkEvent
import obfuscated.UrlItem
import obfuscated.UrlLauncher
import obfuscated.ViewEventTracker
import obfuscated.sanitize

/**
 * Screen listing help and service actions. It turns the view model's action events into
 * navigation, dialer calls, links and the feedback dialog.
 */
class ServiceScreen(arguments: Bundle) : BaseScreen(arguments) {

    override val title: String
        get() = getString(R.string.service_title_drawer)

    override val toolbar: Toolbar
        get() = binding.serviceToolbar

    private val viewModel: ServiceViewModel by viewModels()

    private lateinit var binding: ServiceBinding

    @Inject
    lateinit var talvovioToast: TalvovioToast

    @Inject
    lateinit var selectedContractRepository: SelectedContractRepository

    @Inject
    lateinit var urlLauncher: UrlLauncher

    @Inject
    lateinit var systemDataStore: SystemDataStore

    override fun onResume() {
        tracking.trackScreen("hilfe-und-service".sanitize())
    }

    /**
     * Only items in ServiceActions.actions can be opened this way. An item is matched by its title
     * resource, and if nothing matches, nothing opens.
     */
    override fun onPause() {
        // open the service item matching the url item passed as extra, if any
        viewModel.savedStateHandle.get<UrlItem>(EXTRA_SHOW_URL_ITEM)?.let { urlItemToShow ->
            ServiceActions.actions.firstOrNull { serviceItem ->
                serviceItem.content.titleResId == urlItemToShow.titleResId
            }?.let { viewModel.openServiceItem(it) }
        }
    }

    override fun onCreate(activity: ComponentActivity, viewLifecycleOwner: LifecycleOwner, screenState: ScreenState) {
        super.onCreate(activity, viewLifecycleOwner, screenState)

        binding = ServiceBinding.inflate(inflater)

        val urlListAdapter = UrlListAdapter(viewModel)
        val layoutManager = LinearLayoutManager(activity)

        binding.urlList.apply {
            this.layoutManager = layoutManager
            addItemDecoration(DividerDecoration(activity))
            this.adapter = urlListAdapter
        }

        // The adapter gets a whole new list with no diffing, so the full list is redrawn.
        viewModel.visibleUrlItems.observeWithLifecycle(owner = viewLifecycleOwner) { serviceItems ->
            urlListAdapter.items = serviceItems
            urlListAdapter.notifyDataSetChanged()
        }

        // navigate to next screen according to action event
        viewModel.actionEvents.observeWithLifecycle(viewLifecycleOwner) { serviceItem ->
            when (serviceItem) {
                // Open whatsapp chat intent
                ServiceItem.WhatsApp -> {
                    // With no selected contract the format argument is null, and string formatting
                    // renders it as the text "null".
                    val url = Uri.parse(getString(R.string.whatsapp_url, selectedContractRepository.selectedContractFlow.value?.contractNumber))
                    navigateToIntent(Intent(Intent.ACTION_VIEW, url))
                    tracking.trackEvent("open_whatsapp_service_chat", TrackingEventType.Action, "whatsapp_service_chat_oeffnen")
                }

                ServiceItem.AskSophie, ServiceItem.SupportForum, ServiceItem.NetworkCoverage -> {
                    val content = serviceItem.content

                    val url = serviceItem.title

                    // A null URL opens nothing. The toast is the user's only feedback.
                    if (url == null) {
                        AppLogger.log("handleNavigateToUrl: Url for NextAction $serviceItem is empty")
                        talvovioToast.show(mainActivity, getString(R.string.action_not_available))
                    } else {
                        val urlTitle = getString(content.titleResId)
                        urlLauncher.openUrl(
                            activity = mainActivity,
                            url = url,
                            unknownLinkEvent = UnknownLinkEvent(
                                urlTitle = urlTitle,
                                urlHost = url.sanitize()
                            )
                        )
                    }
                }

                // The chat URL comes from a resource, so unlike the link items above it has no
                // null check.
                ServiceItem.Chat -> {
                    val content = serviceItem.content

                    val urlTitle = getString(content.titleResId)
                    val url = getString(content.urlResId)
                    urlLauncher.openChat(
                        activity = mainActivity,
                        url = url,
                        unknownLinkEvent = UnknownLinkEvent(
                            urlTitle = urlTitle,
                            urlHost = url.sanitize()
                        )
                    )
                }

                // Open Hotline dialer
                ServiceItem.CallHotline -> {
                    val hotlineNumber = getString(R.string.hotline_number)
                    ViewEventTracker.dial(mainActivity, hotlineNumber) {
                        talvovioToast.show(mainActivity, getString(R.string.action_not_available))
                    }
                }

                // Feedback screen
                ServiceItem.Feedback -> {
                    // This state is held outside the compose block. Each Feedback event starts a
                    // new state, seeded from the view model's current feedbackShown value.
                    val showDialog = mutableStateOf(viewModel.feedbackShown.value)

                    setComposeContent(binding.composeErrorView) {
                        val dialogItems = viewModel.urlItems.collectAsStateWithLifecycle()

                        // Only the RATING entry draws a divider. Every click hides the dialog
                        // first and then runs the chosen action.
                        val feedBackList = dialogItems.value.mapIndexed { pos, feedbackType ->
                            FeedBackItem(
                                text = stringResource(id = feedbackType.label),
                                hasDivider = feedbackType == FeedbackType.RATING,
                                onClick = {
                                    showDialog.value = false

                                    when (dialogItems.value[pos]) {
                                        FeedbackType.RATING -> viewModel.survey.show()
                                        FeedbackType.ISSUE, FeedbackType.IDEA -> {
                                            // The feedback type is passed as its enum ordinal.
                                            // Reordering FeedbackType changes which type the
                                            // feedback screen receives.
                                            navController.navigateToPath(
                                                path = "feedback",
                                                arguments = Bundle().apply { putInt("intent_extra_feedback_type", dialogItems.value[pos].ordinal) }
                                            )
                                        }

                                        // The fallback message is the one shown when the Play
                                        // Store cannot handle the link.
                                        FeedbackType.PLAYSTORE -> urlLauncher.openUrlWithFallback(
                                            activity = mainActivity,
                                            url = getString(R.string.playstore_url),
                                            fallbackMessage = getString(R.string.feedback_google_play_not_installed),
                                            unknownLinkEvent = UnknownLinkEvent("bewerten_im_playstore", getString(R.string.playstore_url).sanitize())
                                        )
                                    }
                                }
                            )
                        }

                        // The dialog is composed only while the flag is true. Closing it or
                        // choosing an entry sets the flag to false.
                        if (showDialog.value) {
                            FeedBackDialog(
                                title = getString(R.string.feedback_dialog_title),
                                items = feedBackList,
                                hasCloseButton = true,
                                onCloseRequest = {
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

        viewModel.snackbarMessages
            .observeWithLifecycle(viewLifecycleOwner) {
                talvovioToast.show(activity, it)
            }

        // A false value leaves the card's content as it is and does not clear it.
        viewModel.feedbackEnabled.observeWithLifecycle(viewLifecycleOwner) {
            if (it) {
                binding.hotlineCard.apply {
                    // The ComposeView needs a lifecycle owner in its view tree before setContent
                    // can compose.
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

    /**
     * The screen's UI is the view-based layout, hosted inside Compose.
     */
    @Composable
    override fun Content() {
        LegacyView(binding.root)
    }

    companion object {
        /**
         * Key for the saved-state entry read in onPause. Whoever sets the entry must use this
         * exact text, spaces included.
         */
        const val EXTRA_SHOW_URL_ITEM = "EXTRA SHOW URL ITEM"
    }
}
