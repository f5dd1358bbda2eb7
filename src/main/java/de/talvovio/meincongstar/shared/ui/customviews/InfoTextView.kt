/*
 * Shows a mandatory info text with an icon, an optional text and icon, and an action button,
 * inflated into this RelativeLayout. The constructor only stores styled attributes, and
 * onFinishInflate finds the children and applies those values. Public setters then change texts,
 * icons and the button afterwards. The child references are assigned only in onFinishInflate, so
 * before that, or for a view built in code, every safe-call setter does nothing. Button clicks go
 * to a listener that can be set at any time.
 */
package de.talvovio.meincongstar.shared.ui.customviews

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import de.talvovio.penny.R.styleable as Styleables
import de.talvovio.meincongstar.shared.util.DrawableUtils
import de.talvovio.penny.R

class InfoTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0, defStyleRes: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private var mandatoryTextResId = 0
    private var buttonTextResId = 0

    var mandatoryIcon: ImageView? = null
    private var mandatoryIconDrawable: Drawable? = null

    var mandatoryInfoText: TextView? = null
    var optionalInfoText: TextView? = null
    var optionalIcon: ImageView? = null

    var button: Button? = null
    private var hasDashedBorder: Boolean = false
    private var useExternalIcon: Boolean = false

    private var mandatoryTextMarginRes: Int = 0

    init {
        // Passing this as root attaches the layout's views directly to this view.
        View.inflate(context, R.layout.info_text, this)

        val a = context.theme.obtainStyledAttributes(attrs, Styleables.InfoTextView, defStyleAttr, defStyleRes)

        try {
            mandatoryTextResId = a.getResourceId(4, 0)
            buttonTextResId = a.getResourceId(0, 0)
            mandatoryIconDrawable = DrawableUtils.getDrawableAttribute(context, a, 3)
            hasDashedBorder = a.getBoolean(5, false)
            // The external-link icon is on by default, unlike the other flags.
            useExternalIcon = a.getBoolean(1, true)
            mandatoryTextMarginRes = a.getResourceId(2, 0)
        } finally {
            a.recycle()
        }
    }


    override fun onFinishInflate() {
        super.onFinishInflate()

        mandatoryIcon = findViewById(R.id.info_mandatory_icon)
        mandatoryInfoText = findViewById(R.id.info_text_mandatory)
        optionalIcon = findViewById(R.id.info_text_optional_icon)
        optionalInfoText = findViewById(R.id.info_text_optional)

        button = findViewById(R.id.info_button)
        // The lambda reads the listener field at click time, so a listener set later still
        // receives clicks.
        button?.setOnClickListener { onButtonClickListener?.invoke() }

        // Resource ids above 0 mean the attribute was given, and 0 is the default from
        // getResourceId.
        if (mandatoryTextResId > 0)
            mandatoryInfoText?.setText(mandatoryTextResId)
        if (buttonTextResId > 0) {
            button?.setText(buttonTextResId)
            // The button is made visible only when text is configured; otherwise it keeps the
            // visibility from the layout.
            button?.visibility = View.VISIBLE
        }

        if (useExternalIcon) {
            DrawableUtils.setTintedIcon(button, R.drawable.ic_external_tintable, R.color.talvovio_secondary_button_text)
        }

        mandatoryIconDrawable?.let {
            mandatoryIcon?.setImageDrawable(it)
        }
        if (hasDashedBorder) {
            background = ContextCompat.getDrawable(context, R.drawable.dashed_border_rounded)
            // Half the horizontal margin is applied on all four sides so content clears the dashed
            // border.
            val padding = resources.getDimension(R.dimen.activity_horizontal_half_margin).toInt()
            setPadding(padding, padding, padding, padding)
        }

        if (mandatoryTextMarginRes > 0) {
            val params = mandatoryInfoText?.layoutParams as MarginLayoutParams
            val leftMargin = resources.getDimension(mandatoryTextMarginRes).toInt()
            // Only the left margin is set here; top, right and bottom become 0.
            params.setMargins(leftMargin, 0, 0, 0)
        }
    }


    // mandatory info text

    fun setMandatoryText(text: CharSequence?, type: TextView.BufferType?) {
        mandatoryInfoText?.setText(text, type)
    }

    fun setMandatoryTextRes(textRes: Int?) {
        // Null or 0 hides the text instead of clearing it.
        if (textRes != null && textRes != 0) {
            mandatoryInfoText?.setText(textRes)
            mandatoryInfoText?.visibility = View.VISIBLE
        } else {
            mandatoryInfoText?.visibility = View.GONE
        }
    }

    fun getText(): CharSequence? {
        return mandatoryInfoText?.text
    }

    // optional info text

    fun setOptionalText(optionalText: String?) {
        // Both null and "" hide the optional text.
        if (!optionalText.isNullOrEmpty()) {
            optionalInfoText?.text = optionalText
            optionalInfoText?.visibility = View.VISIBLE
        } else {
            optionalInfoText?.visibility = View.GONE
        }
    }

    fun setButtonText(buttonTextRes: Int?) {
        // A null resource leaves the button unchanged, unlike setOptionalText, which hides on
        // null.
        buttonTextRes?.let {
            button?.setText(it)
            button?.visibility = View.VISIBLE
        }
    }

    fun setShowInfoTextLink(showInfoTextLink: Boolean) {
        button?.visibility = if (showInfoTextLink) View.VISIBLE else View.GONE
    }

    fun setText(text: CharSequence?) {
        // SPANNABLE keeps spans such as links in the text.
        setMandatoryText(text, TextView.BufferType.SPANNABLE)
    }

    fun setOptionalIcon(iconRes: Int?) {
        iconRes?.let {
            val icon = DrawableUtils.getDrawable(context, it)
            // The icon is set as the view background, not its image source.
            optionalIcon?.background = icon
            optionalIcon?.visibility = View.VISIBLE
        } ?: run {
            optionalIcon?.visibility = View.GONE
        }
    }

    /**
     * Null does nothing, and the text's visibility is never changed here.
     */
    fun setText(textId: Int?) {
        textId?.let {
            mandatoryInfoText?.text = context.getString(it)
        }
    }

    fun setOnButtonClickListener(onButtonClickListener: () -> Unit) {
        this.onButtonClickListener = onButtonClickListener
    }

    // private

    private var onButtonClickListener: (() -> Unit)? = null

}
