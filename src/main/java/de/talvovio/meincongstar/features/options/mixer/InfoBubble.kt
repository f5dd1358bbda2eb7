package de.talvovio.meincongstar.features.options.mixer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import de.talvovio.meincongstar.Styleables
import de.talvovio.meincongstar.databinding.InfoBubbleTextBinding
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.meincongstar.shared.util.ExternalUrls
import de.talvovio.meincongstar.shared.util.ViewUtils
import de.talvovio.penny.R
import javax.inject.Inject

/**
 * A speech balloon, which contains some information text and a button with a clickable link.
 */
class InfoBubble @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Nullable because it is filled in after construction. While it is null, openButtonLink does
     * nothing.
     */
    @Inject
    var externalUrls: ExternalUrls? = null

    /** Paint object for rendering the background. */
    private val paint = Paint()
    /** Path object for drawing the arrow of the bubble. */
    private val path = Path()
    /** Bounds of the rounded background rectangle. */
    private val bounds: RectF
    var navigateToWebsiteDialog: AppDialog? = null

    /** Top inset as defined in the styleable. */
    private var topInset: Float = 0f
    /** Width of the arrow at its base. */
    private var arrowWidth: Float = 0f

    /**
     * The location for the balloon to point to. Setting this value causes the arrow to point at the
     * given position and triggers a redraw.
     */
    private var location: Point? = null

    /** Info text inside the bubble. */
    var infoText: String? = ""

    var mBackgroundColor: Int = 0

    // The info text view.
    val text: TextView
    // The link button.
    val button: Button

    /**
     * The link clicking of which shall navigate to the given webpage. If set to {@code null} the
     * button will be gone. Otherwise - visible.
     */
    private var buttonLink: String? = null

    init {
        ViewUtils.inject(this)
        val binding = DataBindingUtil.inflate<InfoBubbleTextBinding>(
            LayoutInflater.from(context),
            R.layout.info_bubble_text,
            this,
            true
        )
        text = binding.infoTextOptional
        button = binding.infoButton
        button.setOnClickListener {
            showNavigateDialog()
        }

        val a = context.theme.obtainStyledAttributes(
            attrs, Styleables.InfoBubble, defStyleAttr, 0
        )

        // Attribute indices within the InfoBubble styleable.
        mBackgroundColor = a.getColor(0, Color.WHITE)
        topInset = a.getDimension(3, 0f)
        arrowWidth = a.getDimension(4, 0f)
        infoText = a.getString(2)
        a.recycle()

        paint.style = Paint.Style.FILL
        paint.color = mBackgroundColor

        // Prepare background bounds.
        bounds = RectF(0f, topInset, measuredWidth.toFloat(), measuredHeight.toFloat())

        // Background is drawn here.
        setBackgroundColor(
            ContextCompat.getColor(
                context,
                android.R.color.transparent
            )
        )
        // Pushes the children down by topInset, leaving the strip above the rounded rectangle free
        // for the arrow.
        setPadding(paddingLeft, paddingTop + topInset.toInt(), paddingRight, paddingBottom)
    }

    private fun openButtonLink() {
        if (buttonLink != null) {
            externalUrls?.openUrl(context, buttonLink!!)
        }
    }

    fun showNavigateDialog() {
        // The dialog is built once and reused for every later click.
        if (navigateToWebsiteDialog == null) {
            navigateToWebsiteDialog = AppDialogBuilder.createDialog(
                context,
                { openButtonLink() },
                null
            ).build()
        }
        // Skips show() while already showing, so repeated clicks don't stack the dialog.
        if (navigateToWebsiteDialog != null && !navigateToWebsiteDialog!!.isShowing) {
            navigateToWebsiteDialog?.show()
        }
    }


    /**
     * Runs before the children are drawn, so the bubble lies beneath them. A ViewGroup only gets
     * onDraw when it has a background, which the transparent background set in init provides.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Draw the bubble's background.
        canvas.drawRoundRect(bounds, 20f, 20f, paint)

        // Draw the path.
        if (location != null) {
            path.reset()
            // Triangle with its tip at (x, 0) and its base on the rectangle's top edge at
            // topInset. E.g. x=100 and arrowWidth=20 give a base from 90 to 110.
            path.moveTo(location!!.x.toFloat(), 0f)
            path.lineTo(location!!.x.toFloat() + arrowWidth / 2, topInset)
            path.lineTo(location!!.x.toFloat() - arrowWidth / 2, topInset)
            path.lineTo(location!!.x.toFloat(), 0f)
            path.close()
            canvas.drawPath(path, paint)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Applies the XML text after inflation. A later setInfoText call overrides it.
        text.text = infoText
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Bounds are empty after init because measured size is still 0 there. They first get the
        // real width and height here, keeping the top inset strip for the arrow.
        bounds[0f, topInset, w.toFloat()] = h.toFloat()
    }

    /**
     * Set the link for the button.
     *
     * @param link A link to a webpage.
     */
    fun setButtonLink(link: String?) {
        buttonLink = link
        // A null link hides the button, so the dialog cannot be reached without a link.
        button.visibility = if (null == link) GONE else VISIBLE
    }

    /**
     * Set the text for the button.
     *
     * @param buttonText The text to be displayed as button label.
     */
    fun setButtonText(buttonText: String?) {
        button.text = buttonText
    }

    /**
     * Set the location the arrow points to and redraw.
     */
    fun setLocation(location: Point?) {
        this.location = location
        invalidate()
    }

    /**
     * Set the info text within the bubble.
     *
     * @param infoText The text to be displayed in the bubble.
     */
    fun setInfoText(infoText: CharSequence?) {
        // Null leaves the current text unchanged rather than clearing it.
        infoText?.let {
            text.setText(infoText, TextView.BufferType.SPANNABLE)
        }
    }
}
