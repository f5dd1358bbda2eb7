/*
 * Binds one bookable option's row from an AvailableOptionItemViewModel. The constructor inflates
 * the row layout into this view and looks up its four child views once. setViewModel then copies
 * the model's texts and flags onto those views.
 */
package de.talvovio.meincongstar.features.options.classic

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import de.talvovio.penny.R

/**
 * The row of an option that can be booked (list_item_available_option): its name, description,
 * the promotion hint and a button for its footnotes when it has any.
 */
class AvailableOptionItemView(context: Context) : LinearLayout(context) {

    private val name: TextView
    private val description: TextView
    private val promotionHint: View
    private val footnotesButton: ImageView

    init {
        // Inflating with attachToRoot true adds the layout's children directly to this
        // LinearLayout, which then stacks them vertically.
        LayoutInflater.from(context).inflate(R.layout.list_item_available_option, this, true)
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        name = findViewById(R.id.available_option_name)!!
        description = findViewById(R.id.available_option_description)!!
        promotionHint = findViewById(R.id.available_option_promotion_hint)!!
        footnotesButton = findViewById(R.id.available_option_footnotes)!!
    }

    /**
     * Can be called again for another model. GONE also frees the space of the hint and the button,
     * and the new click listener replaces the previous one.
     */
    fun setViewModel(viewModel: AvailableOptionItemViewModel) {
        name.text = viewModel.optionName
        description.text = viewModel.description
        promotionHint.visibility = if (viewModel.promotionalOffer) View.VISIBLE else View.GONE
        footnotesButton.visibility = if (viewModel.hasFootnotes) View.VISIBLE else View.GONE
        footnotesButton.setOnClickListener { viewModel.showFootnotes() }
    }
}
