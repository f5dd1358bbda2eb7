/*
 * Fills one booked-option row with the option name, status text and status icon. bind expects all
 * three child views in the inflated layout, because each lookup is asserted non-null.
 */
package de.talvovio.meincongstar.features.options.classic

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import de.talvovio.meincongstar.shared.database.BookedOption
import de.talvovio.penny.R

class BookedOptionItemView(context: Context?, attrs: AttributeSet?) :
        RelativeLayout(context, attrs) {

    fun bind(bookedOption: BookedOption) {
        val bookedOptionNameView = findViewById<TextView>(R.id.booked_option_name)!!
        bookedOptionNameView.text = bookedOption.option!!.name

        val bookedOptionStatusNameView = findViewById<TextView>(R.id.booked_option_status_name)!!
        // The status name string receives an empty string as its format argument.
        bookedOptionStatusNameView.text = context.getString(bookedOption.status.nameResId, "")

        val bookedOptionStatusIconView = findViewById<ImageView>(R.id.booked_option_status_icon)!!
        bookedOptionStatusIconView.setImageResource(bookedOption.status.iconResId)
    }
}
