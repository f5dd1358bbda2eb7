/*
 * Builds one check-mark row for each entry of rules when constructed, in list order, so the row at
 * index i belongs to rule i. setLegi and setBirthDate store their input and then redraw the icon
 * of every row by running each rule on the stored PIN. The birth-year rule reads birthDate at the
 * moment it runs, so a new birth date changes its result without rebuilding the list. Its row is
 * child 1 and stays hidden while birthDate is null.
 */
package de.talvovio.meincongstar.features.legipin

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import de.talvovio.penny.R
import java.time.LocalDate

/**
 * Shows the rules a new legitimation PIN has to meet, each ticked while the typed PIN meets it.
 * The birth year rule shows only while the birth date is known.
 */
class LegiPinLiveValidationView(context: Context, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet) {

    /**
     * Kept non-null so the rules can run on it directly; setLegi turns null into an empty string,
     * which fails the four-digit rule.
     */
    private var legi = ""
    private var birthDate: LocalDate? = null

    /**
     * Order matters: each pair's index is its row's index, and setBirthDate reaches the birth-year
     * row as child 1.
     */
    private val rules = listOf<Pair<Int, (String) -> Boolean>>(
        R.string.legi_pin_invalid_pin to { input -> input.matches(Regex("\\d{4}")) },
        R.string.legi_pin_rule_birth_year to { input -> input != BirthYearFormatter(birthDate) },
    )

    init {
        orientation = VERTICAL
        rules.forEach { (text, _) ->
            val row = inflate(context, R.layout.check_mark_list_item, null)
            row.findViewById<TextView>(R.id.check_mark_list_item_text)!!.setText(text)
            addView(row)
        }
        // Runs after all rows are added, so child 1 exists to be hidden and every row gets its
        // first icon.
        setBirthDate(null)
    }

    fun setLegi(legi: String?) {
        this.legi = legi.orEmpty()
        updateRules()
    }

    fun setBirthDate(birthDate: LocalDate?) {
        this.birthDate = birthDate
        getChildAt(1).isVisible = birthDate != null
        updateRules()
    }

    private fun updateRules() {
        // With "1234" the first rule passes; "123", "12345" or "12a4" get the invalid icon.
        rules.forEachIndexed { index, (_, rule) ->
            val icon = if (rule(legi)) R.drawable.ic_valid else R.drawable.ic_invalid
            getChildAt(index).findViewById<ImageView>(R.id.check_mark_list_item_icon)!!
                .setImageDrawable(ContextCompat.getDrawable(context, icon))
        }
    }
}
