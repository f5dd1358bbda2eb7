/*
 * Runs the recommendation screen: it draws the body and top bar, reloads data and logs a view
 * event on every resume, and turns effects from the view model into navigation, a share chooser, a
 * clipboard copy or closing the screen. Effects are observed only after onCreate attaches the
 * observer, tied to the given lifecycle owner. After each effect is handled the shared effect
 * value is set back to None, so the view model and this screen both write to the same state.
 */
package de.talvovio.meincongstar.features.recommend.detail

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.core.content.getSystemService
import androidx.core.content.res.ResourcesCompat
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.penny.R
import de.talvovio.meincongstar.shared.util.FootnoteFormatter
import de.talvovio.meincongstar.shared.util.TalvovioToast
import javax.inject.Inject
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState

class RecommendationScreen(arguments: Bundle) : BaseScreen(arguments, hasTopBar = true) {

    val viewModel by viewModels<RecommendationViewModel>()

    @Inject
    private lateinit var talvovioToast : TalvovioToast

    @Composable
    override fun Content() {
        RecommendationView()
    }

    @Composable
    override fun TopBarView() {
        RecommendationHeader()
    }

    override fun onResume() {
        // Runs on every resume, not only the first, so the data is fetched again each time the
        // screen comes back to the front.
        viewModel.fetchData()
        tracking.trackViewEventWithParams(listOf("mgm", "uebersicht"))
    }

    override fun onCreate(
        activity: ComponentActivity,
        lifecycleOwner: ScreenLifecycleOwner,
        screenState: ScreenState,
    ) {
        // Base setup runs first, before the effect observer is attached.
        super.onCreate(activity, lifecycleOwner, screenState)

        viewModel.apply {
            effect.observeWithLifecycle(lifecycleOwner) { effect ->
                when (effect) {
                    is RecommendationViewModel.Effect.ShowFootnotes -> {
                        val footnotes = effect.footnotes
                        navController.navigateToPath(
                            "full_screen_dialog",
                            Bundle().apply {
                                // first() throws if the list is empty, so a ShowFootnotes effect
                                // must carry at least one footnote. The title comes from the first
                                // footnote only, while the content formats the whole list.
                                putString("fullscreen dialog title", footnotes.first().title)
                                putString(
                                    "fullscreen dialog content",
                                    FootnoteFormatter.format(footnotes),
                                )
                                // The colour is looked up here with no theme and passed on as a
                                // plain int, so the dialog does not look it up again.
                                putInt(
                                    "fullscreen dialog link color",
                                    ResourcesCompat.getColor(resources, R.color.secondary, null),
                                )
                                // Adds "fussnote" to this screen's own tracking path, so the
                                // dialog logs its view under this screen.
                                putParcelable(
                                    "fullscreen dialog tracked view event",
                                    Tracking.ViewEvent(listOf("mgm", "uebersicht", "fussnote")),
                                )
                            },
                        )
                    }
                    is RecommendationViewModel.Effect.ShowCurrentDiscountExplanation -> {
                        navController.navigateToPath(
                            "recommendation_current_discount_explanation",
                            Bundle().apply {
                                // A Bundle only accepts an ArrayList, so the list is copied into
                                // one.
                                putStringArrayList("arg_bullets", ArrayList(effect.bullets))
                                putParcelable("arg_formatted_price", effect.price)
                                putString("arg_current_tariff", effect.currentTariff)
                            },
                        )
                    }
                    is RecommendationViewModel.Effect.ShowFriendZoneExplanation -> {
                        navController.navigateToPath(
                            "recommendation_friendzone_explanation", Bundle().apply {
                                // Copied into an ArrayList for the same reason, since Bundle list
                                // methods take only ArrayList.
                                putParcelableArrayList("arg_discount_levels", ArrayList(effect.discountLevels))
                                putString("arg_title", effect.title)
                                putString("arg_description", effect.description)
                                // A Bundle float cannot hold null, so a missing width is passed as
                                // 0f.
                                putFloat("arg_friend_zone_card_width", effect.friendZoneCardWith ?: 0f)
                            }
                        )
                    }
                    is RecommendationViewModel.Effect.ShareRecommendationCode -> {
                        // A plain-text send intent holding the share message. It is wrapped in a
                        // chooser with a null title, so the system's default chooser title is
                        // shown.
                        Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                            putExtra(Intent.EXTRA_TEXT, effect.message)
                        }.also {
                            navigateToIntent(Intent.createChooser(it, null))
                        }
                    }
                    is RecommendationViewModel.Effect.CopyCodeToClipboard -> {
                        copyToClipboard(effect.code)
                    }

                    RecommendationViewModel.Effect.Finish -> {
                        navController.popBackStack()
                    }

                    RecommendationViewModel.Effect.None -> {
                        // NO-OP
                    }
                }
                // Reset so each effect is handled only once
                viewModel.effect.value = RecommendationViewModel.Effect.None
            }
        }

    }

    /**
     * Shows an error toast and stops if the clipboard service is missing. Otherwise it puts the
     * code on the clipboard under a labelled plain-text clip and shows a success toast.
     */
    private fun copyToClipboard(code: String) {
        val clipboardService : ClipboardManager? = activity.getSystemService()
        if (clipboardService == null) {
            talvovioToast.error(activity, getString(R.string.recommend_clipboard_code_not_copied))
            return
        }

        val label: String = activity.getString(R.string.recommend_clipboard_code_label)
        // The label comes from a string resource, so it does not depend on the code being copied.
        ClipData.newPlainText(label, code).also {
            clipboardService.setPrimaryClip(it)
        }

        talvovioToast.success(activity, getString(R.string.recommend_clipboard_code_copied))
    }
}
