package de.talvovio.meincongstar.shared.ui.dialogs

import android.content.Context
import android.os.Bundle
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.MenuItem
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import de.talvovio.meincongstar.databinding.FullscreenDialogBinding
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedViews
import de.talvovio.meincongstar.shared.util.HtmlHelper
import de.talvovio.penny.R

class FullscreenDialog : BaseActivity() {

    companion object {
        const val PARAM_TITLE_STRING = "fullscreen dialog title"
        const val PARAM_CONTENT_STRING = "fullscreen dialog content"
        const val PARAM_TRACKED_VIEW = "fullscreen dialog tracked view"
        const val PARAM_SPANNABLE_LINK_TEXT_COLOR = "fullscreen dialog link color"
    }

    private var linkColor: Int = 0x000000
    override fun requiresLogin(): Boolean {
        return false
    }

    lateinit var binding: FullscreenDialogBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.fullscreen_dialog)
        val title = intent.getStringExtra(PARAM_TITLE_STRING)
        val htmlContent = intent.getStringExtra(PARAM_CONTENT_STRING)
        val htmlContentSpannable = HtmlHelper.fromHtml(htmlContent, this)
        val content = buildBulletedContent(this, htmlContentSpannable)

        // This must be set before showDescription, which reads it.
        linkColor = intent.getIntExtra(PARAM_SPANNABLE_LINK_TEXT_COLOR, 0)

        // Without a title, the toolbar is left unconfigured.
        if (title != null) {
            initToolbar(binding.fullscreenDialogToolbar, title)
        }
        showDescription(content)
    }

    override fun onResume() {
        super.onResume()
        // Tracking runs on every resume, not once per creation, so coming back to the dialog
        // counts as a new view. The extra must be a LegacyTrackedViews, or the cast throws.
        intent.getSerializableExtra(PARAM_TRACKED_VIEW)?.let {
            trackView(it as LegacyTrackedViews)
        }
    }

    /**
     * Replaces the bullets of the content with check mark icons, indented by the
     * default indentation after a bullet.
     *
     * @param context Context for accessing resources
     * @param content Html content to show inside the dialog
     * @return The content with the bullets replaced
     */
    private fun buildBulletedContent(context: Context, content: Spanned): CharSequence {
        return HtmlHelper.replaceBullets(
            context,
            content,
            R.drawable.ic_check_mark_small_white,
            null,
            context.resources.getDimensionPixelOffset(R.dimen.default_indentation_after_bullet)
        )
    }

    /**
     * Shows the description of the dialog
     *
     * @param content Ready to use Spanned that should be displayed
     */
    private fun showDescription(content: CharSequence) {
        val preferenceDescription = this.binding.fullscreenDialogDescription

        // Make links in the description clickable
        preferenceDescription.movementMethod = LinkMovementMethod.getInstance()
        // A link color of 0 means none was passed, so the TextView keeps its theme's link color. A
        // fully transparent color can't be requested this way.
        if (linkColor != 0) {
            preferenceDescription.setLinkTextColor(linkColor)
        }
        // The SPANNABLE buffer keeps the spans, so the links stay clickable.
        preferenceDescription.setText(content, TextView.BufferType.SPANNABLE)
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * Every menu item, including the toolbar's Up button, closes the dialog and is reported as
     * handled.
     */
    override fun onOptionsItemSelected(item: MenuItem) = true.also { onBackPressed() }
}
