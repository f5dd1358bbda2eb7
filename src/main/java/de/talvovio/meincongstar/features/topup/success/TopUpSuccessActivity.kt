/*
 * Shows the confirmation screen after a top-up. A boolean intent extra picks between two variants:
 * a cash-code top-up, whose texts leave out the amount, and a regular top-up, whose texts take the
 * TopUpAmount extra as a format argument. onCreate inflates the layout and fills the views from
 * the intent before it wires the button. Every way out of the screen goes through onBackPressed:
 * the button, the toolbar menu item and the back key. onBackPressed returns to TopUpActivity
 * rather than to whatever screen came before.
 */
package de.talvovio.meincongstar.features.topup.success

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import de.talvovio.penny.R.id as ViewIds
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.features.topup.TopUpActivity
import de.talvovio.meincongstar.shared.ui.customviews.CustomFontProvider
import de.talvovio.meincongstar.shared.util.FontHelper
import obfuscated.FeatureFlags
import de.talvovio.penny.R

import javax.inject.Inject

class TopUpSuccessActivity : BaseActivity() {
    @Inject
    lateinit var customFontProvider: CustomFontProvider

    private fun populateViews() {
        // A missing flag extra falls back to the regular variant. The amount may be null and is
        // passed unchanged to the format strings.
        val cashCodeTopUp = intent.getBooleanExtra("intent top up cash code", false)
        val amount = intent.getStringExtra("TopUpAmount")

        val titleStringResourceId =
            if (cashCodeTopUp) R.string.top_up_cash_code_title else R.string.topup_success_title

        initToolbar(findViewById<View>(ViewIds.toolbar) as Toolbar, getString(titleStringResourceId), R.drawable.ic_close_white)

        val subtitleStringResourceId =
            if (cashCodeTopUp) R.string.topup_success_subline_without_amount else R.string.topup_success_subline
        // The subtitle goes through FontHelper with the injected font provider, so injection must
        // be done before populateViews runs.
        val subTitleSpannableString: SpannableString =
            SpannableString(FontHelper.formatWithCustomFonts(this, customFontProvider, getString(subtitleStringResourceId, amount)))
        findViewById<TextView>(ViewIds.topup_success_subline)!!.text = subTitleSpannableString

        val descriptionStringResourceId =
            if (cashCodeTopUp) R.string.topup_success_description_without_amount else R.string.topup_success_description
        findViewById<TextView>(ViewIds.topup_success_description)!!.text = getString(descriptionStringResourceId, amount)

        // The direct debit hint appears only for cash-code top-ups when the direct debit flag is
        // on; in every other case it is GONE.
        findViewById<TextView>(ViewIds.topup_success_direct_debit_hint)!!.visibility =
            if (FeatureFlags.isDirectDebitEnabled() && cashCodeTopUp) View.VISIBLE else View.GONE
    }

    override fun onBackPressed() {
        val mainIntent = Intent(this, TopUpActivity::class.java)
        // CLEAR_TOP removes the activities above an existing TopUpActivity in the task, so the
        // steps in between do not stay on the back stack. finish() also closes this screen.
        mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(mainIntent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.topup_success)

        populateViews()

        findViewById<Button>(ViewIds.topup_success_button)!!.setOnClickListener { onBackPressed() }
    }

    /**
     * Any menu item, including the close icon on the toolbar, leaves the screen the same way as
     * the back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return true
    }

    companion object
}
