/*
 * Holds a legal-consent block of two switches and two link-bearing texts, one for terms and
 * privacy and one for the withdrawal hint. Construction injects dependencies, inflates the layout
 * into this ConstraintLayout and looks up the hosting activity. setColor then tints both switches
 * and rebuilds both texts, with links coloured from the injected externalUrls. Child lookups go
 * through getCachedView, which memoises findViewById results. externalUrls must be set before
 * setColor runs, because reading an uninitialised lateinit property throws.
 */
package de.talvovio.meincongstar.shared.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import de.talvovio.penny.R.id as ViewIds
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.util.DrawableUtils
import de.talvovio.meincongstar.shared.util.ExternalUrls
import de.talvovio.meincongstar.shared.util.FeedbackTextBuilder
import de.talvovio.meincongstar.shared.util.ResourceFormatter
import de.talvovio.meincongstar.shared.util.ViewInjector
import de.talvovio.meincongstar.shared.util.ViewUtils
import de.talvovio.penny.R
import javax.inject.Inject

class AcceptLegalView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    private val viewCache = HashMap<Int, View>()

    @Inject
    lateinit var externalUrls: ExternalUrls

    var activity: BaseActivity?


    init {

        ViewInjector.inject(this)
        // Passing attachToRoot true makes the layout's views direct children of this view, which
        // is what lets findViewById in getCachedView reach them.
        LayoutInflater.from(context).inflate(R.layout.accept_legal_view, this, true)

        // The lookup runs after inflation and may yield null, hence the nullable type.
        activity = ViewUtils.findActivity(this)
    }

    fun setColor(colorRes: Int) {

        DrawableUtils.tintSwitch(ContextCompat.getColor(context, colorRes), getCachedView(ViewIds.accept_terms_switch) as SwitchCompat)
        DrawableUtils.tintSwitch(ContextCompat.getColor(context, colorRes), getCachedView(ViewIds.accept_withdrawal_switch) as SwitchCompat)

        // The colour is resolved once and used as the link colour for both texts.
        val color = ContextCompat.getColor(context, colorRes)

        val spannableTextTerms = ResourceFormatter.getSpannable(context, R.string.change_tariff_shopping_cart_terms_and_privacy)
        val tvAcceptTerms = getCachedView(ViewIds.accept_legal_view_terms_and_privacy) as TextView

        // The text view itself goes along with the spannable, and the returned text replaces the
        // view's content on the next line.
        val spannableTermsUrls = FeedbackTextBuilder.prepareLinks(tvAcceptTerms, externalUrls, color, spannableTextTerms, true, false)
        (getCachedView(ViewIds.accept_legal_view_terms_and_privacy) as TextView).text = spannableTermsUrls

        val spannableTextWithdrawal = ResourceFormatter.getSpannable(context, R.string.change_tariff_shopping_cart_withdrawal_hint)
        val tvAcceptWithdrawal = getCachedView(ViewIds.accept_legal_view_withdrawal_hint) as TextView

        val spannableWithdrawalUrls = FeedbackTextBuilder.prepareLinks(tvAcceptWithdrawal, externalUrls, color, spannableTextWithdrawal, true, false)
        (getCachedView(ViewIds.accept_legal_view_withdrawal_hint) as TextView).text = spannableWithdrawalUrls
    }

    /**
     * Only non-null results are cached, so a missing id is searched again on every call and
     * returns null, which makes the non-null casts in setColor throw.
     */
    fun getCachedView(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }
}
