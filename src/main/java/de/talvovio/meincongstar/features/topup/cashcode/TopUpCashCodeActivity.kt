/*
 * Hosts the cash-code top-up layout under a toolbar. Any menu item, including the up arrow, is
 * treated as back navigation and marked handled.
 */
package de.talvovio.meincongstar.features.topup.cashcode

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import de.talvovio.penny.R.id as ViewIds
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.penny.R

class TopUpCashCodeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.topup_cashcode_activity)
        initToolbar(findViewById<Toolbar>(ViewIds.CashCode_cashCodeToolbar)!!)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return true
    }
}
