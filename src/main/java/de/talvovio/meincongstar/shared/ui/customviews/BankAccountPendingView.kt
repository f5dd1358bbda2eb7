/*
 * Shows the pending bank account block as a vertical LinearLayout with double horizontal padding
 * and a fixed id. After XML inflation finishes, it applies the injected custom font to the title.
 */
package de.talvovio.meincongstar.shared.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import de.talvovio.penny.R.id as ViewIds
import de.talvovio.meincongstar.shared.util.FontHelper
import de.talvovio.meincongstar.shared.util.ViewInjector
import de.talvovio.penny.R
import javax.inject.Inject

class BankAccountPendingView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    @Inject
    lateinit var customFontProvider: CustomFontProvider
    private val viewCache = HashMap<Int, View>()


    init {
        ViewInjector.inject(this)
        orientation = LinearLayout.VERTICAL
        val leftMargin = context.resources.getDimension(R.dimen.activity_horizontal_double_margin).toInt()
        setPadding(leftMargin, 0, leftMargin, 0)
        // The id is fixed in code, so every instance carries the same id whatever the XML sets.
        id = R.id.bank_account_pending_container

        LayoutInflater.from(context).inflate(R.layout.bank_account_pending_view, this, true)
    }

    /**
     * Android calls this only after the view has been inflated from XML, so a view built in code
     * keeps the default title font.
     */
    public override fun onFinishInflate() {
        super.onFinishInflate()
        FontHelper.applyFont(customFontProvider, getCachedView(ViewIds.bankAccountPendingTitle) as TextView)
    }


    /**
     * Cache misses that find nothing are not stored, so a missing title makes the TextView cast
     * above throw.
     */
    fun getCachedView(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }
}
