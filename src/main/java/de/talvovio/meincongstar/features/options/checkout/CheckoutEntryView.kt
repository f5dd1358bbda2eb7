/*
 * Inflates the checkout_entry layout into this vertical LinearLayout and fills it once from a
 * CheckoutEntryViewModel. Each child's visibility and text are copied from the view model's
 * properties when setViewModel is called, and nothing is observed afterwards. Clicks on footnotes
 * and on the product information sheet are handed back to the view model.
 */
package de.talvovio.meincongstar.features.options.checkout

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import de.talvovio.penny.R

/**
 * One entry of the order confirmation (checkout_entry): the option group with its icon, the chosen
 * option, its description or the mixer's change hint, and buttons for its footnotes and the
 * product information sheet.
 */
class CheckoutEntryView(context: Context) : LinearLayout(context) {

    /**
     * attachToRoot is true, so the layout's views become direct children of this view, stacked
     * vertically.
     */
    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.checkout_entry, this, true)
    }

    /**
     * Every view is looked up by id with !!, so a layout missing one of these ids throws here.
     * Calling this again rebinds the entry to the new values.
     */
    fun setViewModel(viewModel: CheckoutEntryViewModel) {
        findViewById<ImageView>(R.id.checkout_entry_icon)!!.apply {
            visibility = if (viewModel.hasIcon) View.VISIBLE else View.GONE
            setImageDrawable(viewModel.icon)
        }
        findViewById<TextView>(R.id.checkout_entry_group)!!.apply {
            text = viewModel.groupTypeLabel
            setTextColor(viewModel.color)
        }
        findViewById<TextView>(R.id.checkout_entry_title)!!.text = viewModel.displayTitle
        findViewById<View>(R.id.checkout_entry_promotion_hint)!!.visibility =
            if (viewModel.isPromotionalOffer) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.checkout_entry_description)!!.apply {
            // The description shows only for the classic presentation, and the change hint below
            // shows only for the others, so at most one of them is visible.
            visibility = if (viewModel.isClassic) View.VISIBLE else View.GONE
            text = viewModel.optionDescription
        }
        findViewById<TextView>(R.id.checkout_entry_main_content)!!.apply {
            visibility = if (viewModel.hasMainContentText) View.VISIBLE else View.GONE
            text = viewModel.mainContentText
        }
        findViewById<TextView>(R.id.checkout_entry_change_info)!!.apply {
            visibility = if (viewModel.isNotClassicPresentation) View.VISIBLE else View.GONE
            text = viewModel.changeInfoBubble
        }
        // The listener is set even while the button is hidden; the view model loads and shows the
        // footnotes itself.
        findViewById<TextView>(R.id.checkout_entry_footnotes)!!.apply {
            visibility = if (viewModel.showsFootnotes) View.VISIBLE else View.GONE
            setOnClickListener { viewModel.loadFootnotes() }
        }
        findViewById<TextView>(R.id.checkout_entry_product_information_sheet)!!.apply {
            visibility = if (viewModel.hasProductInformationSheetUrl) View.VISIBLE else View.GONE
            setOnClickListener { viewModel.requestProductInformationSheet() }
        }
    }
}
