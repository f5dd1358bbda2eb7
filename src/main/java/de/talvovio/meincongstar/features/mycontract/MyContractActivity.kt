/*
 * Shows the contract screen. It inflates a data-bound layout, hands that layout both view models
 * and the activity itself as click handler, then reacts to navigation events from
 * MyContractViewModel. Each event becomes a URL, read from the view model's current LiveData
 * value, plus a localized headline. Both go to webTokenGenerator.continueInWebCSC. The screen
 * closes when any options item is selected or when a result arrives for request code 5.
 */
package de.talvovio.meincongstar.features.mycontract

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil

import de.talvovio.penny.R.id as ViewIds
import de.talvovio.meincongstar.databinding.MyContractBinding
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.features.mycontract.MyContractViewModel.NavigationEvent.PROLONG_CONTRACT
import de.talvovio.meincongstar.features.mycontract.MyContractViewModel.NavigationEvent.TERMINATE_CONTRACT
import de.talvovio.meincongstar.features.mydata.StartChangeTariffProcessViewModel
import de.talvovio.meincongstar.shared.util.ExternalUrls
import de.talvovio.meincongstar.shared.util.WebTokenGenerator
import de.talvovio.penny.R

import javax.inject.Inject

class MyContractActivity : BaseActivity() {
    @Suppress("MemberVisibilityCanBePrivate")
    @Inject
    lateinit var sharedUtil: ExternalUrls

    @Inject
    lateinit var webTokenGenerator: WebTokenGenerator

    val viewModel: MyContractViewModel by viewModels()
    val tariffViewModel: StartChangeTariffProcessViewModel by viewModels()

    lateinit var dataBinding: MyContractBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before the block below sets its variables. lifecycleOwner must be
        // set so the layout's LiveData expressions update while the activity is active.
        dataBinding = DataBindingUtil.setContentView(this, R.layout.my_contract)
        dataBinding.apply {
            lifecycleOwner = this@MyContractActivity
            viewModel = this@MyContractActivity.viewModel
            vmChangeTariff = tariffViewModel
            // Passing the activity lets layout expressions reach its public methods, such as
            // clearLayoutFocus.
            handleClick = this@MyContractActivity
        }

        // Observing with the activity as lifecycle owner means events are delivered only while it
        // is active, and the observer is removed when it is destroyed.
        viewModel.navigationEvents.observe(this) { event ->
            handleNavigationEvent(event)
        }

        val toolbar = findViewById<Toolbar>(ViewIds.toolbar_my_contract)
        initToolbar(toolbar!!)
    }

    fun handleNavigationEvent(event: MyContractViewModel.NavigationEvent) {
        // The URL is read when the event arrives, not when the contract loaded. If no links were
        // ever received, the value is still null and the let below skips navigation, so the tap
        // has no effect.
        val (link, headline) = when (event) {
            TERMINATE_CONTRACT -> viewModel.terminationUrl.value to getString(R.string.my_contract_termination_headline)
            PROLONG_CONTRACT -> viewModel.prolongationUrl.value to getString(R.string.my_contract_prolongation_headline)
        }

        link?.let { it ->
            webTokenGenerator.continueInWebCSC(this, it, headline)
        }
    }

    fun clearLayoutFocus() {
        findViewById<LinearLayout>(ViewIds.root_view)?.clearFocus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for any other request code leave the screen open.
        if(requestCode == 5) {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item is handled the same way: the screen closes and returning true marks the
        // selection as consumed.
        finish()
        return true
    }
}
