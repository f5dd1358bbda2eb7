/*
 * A full-screen detail view for one message board entry. onCreate inflates the data-bound layout
 * and reads the Message from the MESSAGE_EXTRA_DATA intent extra. bindViews then fills in the
 * title, subtitle, body, image and action button. The action button runs the message's action and
 * closes the screen, while back and every menu item record an abort event before closing. The
 * injected fields must be set before bindViews runs, because the title and the button use them.
 */
package de.talvovio.meincongstar.features.messageboard

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import androidx.databinding.DataBindingUtil
import de.talvovio.meincongstar.databinding.MessageBoardDetailBinding
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.ui.customviews.CustomFontProvider
import de.talvovio.meincongstar.shared.util.DrawableUtils
import de.talvovio.meincongstar.shared.util.ExternalUrls
import de.talvovio.meincongstar.shared.util.FontHelper
import de.talvovio.meincongstar.shared.util.HtmlHelper
import de.talvovio.meincongstar.shared.util.ImageLoader
import de.talvovio.penny.R
import javax.inject.Inject

class MessageBoardDetailActivity : BaseActivity() {

    @Inject
    lateinit var customFontProvider: CustomFontProvider

    @Inject
    lateinit var externalUrls: ExternalUrls

    private var message: Message? = null
    lateinit var binding: MessageBoardDetailBinding

    /**
     * Shows the body text with its bullets replaced by check mark icons.
     *
     * @param bodyText body text of the message.
     */
    private fun setBodyText(
        bodyText: String?
    ) {
        // Converts the HTML body into styled text, then replaces its bullets with the small white
        // check mark drawable, indented by the default_indentation_after_bullet dimension.
        val detailText = HtmlHelper.fromHtml(bodyText, this)
        val bodySpannableStringBuilder = HtmlHelper.replaceBullets(
            this,
            detailText,
            R.drawable.ic_check_mark_small_white,
            null,
            resources.getDimensionPixelOffset(R.dimen.default_indentation_after_bullet)
        )
        binding.messageBoardDetailBody.text = bodySpannableStringBuilder
    }

    /**
     * Shows the button only when the message has an action whose hasValidUrl is true; otherwise
     * the button keeps the visibility it has in the layout. The external-link icon is tinted white
     * only when the action reports itself as enabled.
     */
    private fun bindAction(message: Message?) = message?.let { msg ->
        msg.action?.also { action ->
            if (action.hasValidUrl()) {
                binding.messageBoardDetailButton.apply {
                    visibility = View.VISIBLE
                    text = action.getButtonText()
                    // Tracks the tap with the message title, performs the action from this
                    // activity and then finishes, so returning from the target doesn't show this
                    // detail screen again.
                    setOnClickListener {
                        trackEventWithValue(LegacyTrackedEvents.TAP_MESSAGE_BOARD_DETAIL_VIEW_ACTION, msg.title)
                        action.perform(this@MessageBoardDetailActivity, externalUrls)
                        finish()
                    }
                    if (action.isEnabled()) {
                        DrawableUtils.setTintedIcon(
                            this,
                            R.drawable.ic_external_tintable,
                            R.color.text_color_white
                        )
                    }
                }
            }
        }
    }

    private fun loadDetailImage(message: Message?) {
        val detailImage = binding.messageBoardDetailImage
        // A null, empty or blank URL hides the image view entirely.
        if (message?.detailImageUrl.isNullOrBlank()) {
            detailImage.visibility = View.GONE
        } else {
            detailImage.apply {
                // Waits for the layout so the image is requested with the view's width
                viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        // The listener removes itself first so the image is requested only once,
                        // not on every later redraw. Returning true lets the current frame draw.
                        viewTreeObserver.removeOnPreDrawListener(this)
                        // Appends the measured width as a w query parameter. For example, a view
                        // 1080 pixels wide requests the detail URL followed by ?w=1080.
                        ImageLoader.loadImage(
                            detailImage,
                            message?.detailImageUrl + "?w=${width}",
                            detailImage
                        )
                        return true
                    }

                })
            }
        }
    }

    private fun bindViews() {
        // The title goes through the custom font formatter and needs a non-null message here; the
        // subtitle, body, image and action calls accept null.
        binding.messageBoardDetailTitle.text =
            FontHelper.formatWithCustomFonts(this, customFontProvider, message!!.title.orEmpty())
        binding.messageBoardDetailSubtitle.text = message?.subTitle
        setBodyText(message?.body)
        loadDetailImage(message)
        bindAction(message)
    }

    /**
     * Records the abort event with the message title before the default back handling closes the
     * screen.
     */
    override fun onBackPressed() {
        trackEventWithValue(LegacyTrackedEvents.TAP_MESSAGE_BOARD_DETAIL_VIEW_ABORT, message?.title)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.message_board_detail)
        initToolbarWithIcon(binding.toolbar, R.drawable.ic_close_purple)
        message = intent.getSerializableExtra(MESSAGE_EXTRA_DATA) as Message?
        bindViews()
    }

    /**
     * Every menu item, the toolbar close icon included, goes through onBackPressed, so it records
     * the same abort event.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val MESSAGE_EXTRA_DATA = "MESSAGE_EXTRA_DATA"
    }

}
