/*
 * Runs the "my data" screen by binding its layout to MyDataViewModel and turning each
 * NavigationEvent the view model posts into opening another screen. dispatchNavigationEvent maps
 * every event either to a private open method here or to an inherited one from the drawer base
 * class. The bank account and password screens are started with a result callback that shows a
 * toast when they finish with RESULT_OK. onResume asks the view model to check for a pending
 * product change, which can post CHANGE_TARIFF and so reach openChangeTariff.
 */
package de.talvovio.meincongstar.features.mydata

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.databinding.DataBindingUtil
import de.talvovio.meincongstar.databinding.MyDataBinding
import de.talvovio.meincongstar.features.activatesim.AddSimCardActivity
import de.talvovio.meincongstar.features.bankaccount.BankAccountActivity
import de.talvovio.meincongstar.features.bills.BillsActivity
import de.talvovio.meincongstar.features.changepassword.ChangePasswordActivity
import de.talvovio.meincongstar.features.customerdata.CustomerDataActivity
import de.talvovio.meincongstar.features.legipin.LegiPinActivity
import de.talvovio.meincongstar.features.main.ActivityWithNavigationDrawer
import de.talvovio.meincongstar.features.mycontract.MyContractActivity
import de.talvovio.meincongstar.features.mydata.MyDataViewModel.NavigationEvent
import de.talvovio.meincongstar.features.mydata.MyDataViewModel.NavigationEvent.*
import de.talvovio.meincongstar.features.pinpuks.PinPuksActivity
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.util.TalvovioToast
import de.talvovio.penny.R
import javax.inject.Inject

internal class MyDataActivity : ActivityWithNavigationDrawer() {

    @Inject
    lateinit var talvovioToast: TalvovioToast

    /**
     * viewModels() scopes the view model to this activity, so it and its subscriptions outlive
     * configuration changes.
     */
    val viewModel: MyDataViewModel by viewModels()

    override val toolbarId = R.id.my_data_toolbar

    override val contentLayoutId = R.layout.my_data

    override val checkedMenuItemId = R.id.drawer_item_my_data

    /**
     * Guards openChangeTariff so the observer on changeTariffViewModel.loading is registered only
     * once, not again on every tap.
     */
    private var isTariffChangeFlagObserved = false

    /**
     * Reached through dispatchNavigationEvent for DEVICE_PURCHASE; tracks the tap before the
     * inherited behaviour runs.
     */
    override fun openDevicePurchase() {
        trackEvent(LegacyTrackedEvents.TAP_DEVICE_PURCHASE)
        super.openDevicePurchase()
    }

    override fun openProlongContract() {
        trackEvent(LegacyTrackedEvents.TAP_PROLONG_CONTRACT)
        super.openProlongContract()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Binds the view already in the hierarchy rather than inflating a new one; the !! throws
        // if R.id.my_data_view is missing. The lifecycle owner lets LiveData used by the binding
        // update the views.
        DataBindingUtil.bind<MyDataBinding>(findViewById<View>(R.id.my_data_view)!!)?.apply {
            setLifecycleOwner(this@MyDataActivity)
            viewModel = this@MyDataActivity.viewModel
        }

        // Observing with the activity as owner stops delivery while the activity is not started
        // and drops the observer when it is destroyed.
        viewModel.navigationEvents.observe(this, {
            dispatchNavigationEvent(it)
        })
    }

    private fun dispatchNavigationEvent(navigationEvent: NavigationEvent) {
        // Each of the eleven NavigationEvent constants has exactly one branch; a new constant
        // needs a branch here too.
        when (navigationEvent) {
            CUSTOMER_DATA -> openCustomerData()
            MY_CONTRACT -> openMyContract()
            CHANGE_TARIFF -> openChangeTariff()
            PROLONG_CONTRACT -> openProlongContract()
            DEVICE_PURCHASE -> openDevicePurchase()
            BANK_ACCOUNT -> openBankAccount()
            PIN_PUK -> openPinPuks()
            CHANGE_PASSWORD -> openChangePassword()
            ACTIVATE_SIM_CARD -> openSimCardActivity()
            LEGI_PIN -> openLegiPin()
            EVN_PDF -> openBills()
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, not just on creation, so a product change flag stored in the saved
        // state is acted on whenever the screen comes back.
        viewModel.checkProductChange()
    }

    private fun openSimCardActivity() {
        trackEvent(LegacyTrackedEvents.TAP_SIM_CARD_VALIDATION)
        startActivity(Intent(this, AddSimCardActivity::class.java))
    }

    private fun openBankAccount() {
        // The callback acts only on RESULT_OK; cancelling or any other result shows nothing.
        startActivityForResultWithCallback(
            REQUEST_CODE_BANK_ACCOUNT,
            Intent(this, BankAccountActivity::class.java)
        ) { activityResult ->
            if (activityResult.resultCode == RESULT_OK) {
                showToast(R.string.change_bank_account_success)
            }
        }
    }

    private fun openBills() {
        // Passes the itemized statements title as an extra under the key
        // "intent_extra_bills_title".
        startActivity(Intent(this, BillsActivity::class.java).apply {
            putExtra(
                "intent_extra_bills_title",
                getString(R.string.bills_itemized_statements_title)
            )
        })
    }

    private fun openChangePassword() {
        startActivityForResultWithCallback(
            REQUEST_CODE_CHANGE_PASSWORD,
            Intent(this, ChangePasswordActivity::class.java)
        ) { activityResult ->
            if (activityResult.resultCode == RESULT_OK) {
                // the password screen may hand back a message to show
                val resId = activityResult.data?.getIntExtra(
                        "res_id", 0
                    ) ?: 0
                // The default of 0 covers both a missing result intent and a missing extra, and 0
                // is never a valid resource id, so only a real message is shown.
                if (resId > 0) {
                    showToast(resId)
                }
            }
        }
    }

    private fun openCustomerData() {
        startActivity(Intent(this, CustomerDataActivity::class.java))
    }

    private fun openLegiPin() {
        startActivity(Intent(this, LegiPinActivity::class.java))
    }

    private fun openMyContract() {
        startActivity(Intent(this, MyContractActivity::class.java))
    }

    private fun openPinPuks() {
        startActivity(
            Intent(
                this,
                PinPuksActivity::class.java
            )
        )
    }

    private fun openChangeTariff() {
        // mirror the drawer's tariff change flag into the view model
        if (!isTariffChangeFlagObserved) {
            isTariffChangeFlagObserved = true
            // Copies each loading value into tariffChangeFlag so views bound to the view model can
            // follow the tariff change fetch.
            changeTariffViewModel.loading.observe(this, {
                viewModel.tariffChangeFlag.setValue(it)
            })
        }
        // Fetches again on every call, even when the observer was registered earlier.
        changeTariffViewModel.fetchChangeTariffData(this)
    }

    private fun showToast(@StringRes resId: Int) {
        talvovioToast.show(this, getString(resId), 1)
    }


    companion object {
        /**
         * The two request codes differ so each result reaches the callback of the screen that
         * produced it.
         */
        private const val REQUEST_CODE_BANK_ACCOUNT = 4

        private const val REQUEST_CODE_CHANGE_PASSWORD = 15
    }
}
