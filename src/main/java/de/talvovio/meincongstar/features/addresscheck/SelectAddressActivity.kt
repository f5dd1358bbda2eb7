/*
 * Runs the address-check screen, where the user either picks one of the proposed addresses or
 * keeps their own input, and returns that choice to the caller as an activity result. The layout
 * is data-bound to SelectAddressViewModel. The view model reads the original address, the
 * proposals and the tint color from its saved state under the companion's extra keys, so the
 * launching intent must supply them. When the view model publishes a selection on
 * validatedAddressEvent, finishWithAddress returns it and closes the screen. Back and toolbar
 * navigation track a cancel event and finish without setting a result.
 */
package de.talvovio.meincongstar.features.addresscheck

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import de.talvovio.penny.R.id as ViewIds
import de.talvovio.meincongstar.databinding.AddressCheckBinding
import de.talvovio.meincongstar.features.addresscheck.mars.ValidatedAddress
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.penny.R

class SelectAddressActivity : BaseActivity() {
    val viewModel: SelectAddressViewModel by viewModels()

    lateinit var dataBinding: AddressCheckBinding

    override fun requiresLogin() = false

    override fun onBackPressed() {
        trackEvent(LegacyTrackedEvents.TAP_CANCEL_ADDRESS_CHECK)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataBinding = DataBindingUtil.setContentView(this, R.layout.address_check)
        // Without a lifecycle owner, LiveData values bound in the layout would not refresh the
        // views.
        dataBinding.lifecycleOwner = this
        dataBinding.viewModel = viewModel
        initToolbar(dataBinding.toolbar)

        // SingleLiveEvent delivers each selection once, so the screen finishes once per click.
        viewModel.validatedAddressEvent.observe(this, { finishWithAddress(it) })

        // the card with the user's original input shows the unknown-address icon
        val card: View = dataBinding.addresscheckInput.listItemAddresscheck
        // The included card layout must contain this view, because the non-null assertion throws
        // otherwise.
        val icon: ImageView = card.findViewById(ViewIds.icon_address_check)!!
        icon.setImageDrawable(
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_address_unknown,
                null
            )
        )
    }

    /**
     * Every menu item, including the toolbar's up button, is handled as back, so it tracks the
     * cancel event too.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return true
    }

    fun finishWithAddress(validatedAddress: ValidatedAddress) {
        setResult(
            Activity.RESULT_OK,
            Intent().putExtra(INTENT_EXTRA_ADDRESS_SELECTED, validatedAddress)
        )
        finish()
    }

    /**
     * The first three keys are inputs that the view model reads from the launching intent.
     * INTENT_EXTRA_ADDRESS_SELECTED is the result key, holding a ValidatedAddress.
     */
    companion object {
        const val INTENT_EXTRA_ORIGINAL_ADDRESS = "intent_extra_original_address"
        const val INTENT_EXTRA_PROPOSED_ADDRESSES = "intent_extra_proposed_addresses"
        const val INTENT_EXTRA_TINT_COLOR = "intent_extra_tint_colorint"
        const val INTENT_EXTRA_ADDRESS_SELECTED = "intent_extra_address_selection"
    }
}
