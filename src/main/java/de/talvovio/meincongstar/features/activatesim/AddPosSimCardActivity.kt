/*
 * Lets the user choose how to add a point-of-sale SIM card and carries out that choice. The
 * activity binds the layout to AddPosSimCardViewModel and observes its nextStepEvents; each event
 * either opens the tutorial activity, passing the view model's values as extras, or opens the view
 * model's web URL for a result. When that web page returns under request code 5, the user is sent
 * to Dashboard then MyData if logged in, or back to login otherwise.
 */
package de.talvovio.meincongstar.features.activatesim

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.app.TaskStackBuilder
import androidx.databinding.DataBindingUtil
import de.talvovio.meincongstar.databinding.AddPosSimCardBinding
import de.talvovio.meincongstar.features.activatesim.AddPosSimCardViewModel.NextStepEvent
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.features.main.DashboardActivity
import de.talvovio.meincongstar.features.mydata.MyDataActivity
import de.talvovio.meincongstar.shared.util.ExternalUrls
import de.talvovio.penny.R
import javax.inject.Inject

class AddPosSimCardActivity : BaseActivity() {

    lateinit var dataBinding: AddPosSimCardBinding

    @Inject
    lateinit var externalUrls: ExternalUrls

    private val viewModelDelegate = viewModels<AddPosSimCardViewModel>()

    /**
     * The screen opens without a session, so the login state is checked only when the web page
     * returns, in onActivityResult.
     */
    override fun requiresLogin(): Boolean = false

    private fun handleNextStep(nextStep: NextStepEvent) {
        when (nextStep) {
            NextStepEvent.NAVIGATE_TO_WEB_MNP_IN_PAGE -> navigateToWebMnp(viewModel.forwardToWebUrl)
            NextStepEvent.NAVIGATE_TO_TUTORIAL -> navigateToTutorial()
        }
    }

    private fun navigateToTutorial() {
        val intent = Intent(this, AddSimCardTutorialActivity::class.java)
        // The msisdn passed on is the view model's split MSISDN object, not the raw string it read
        // under this same key.
        intent.putExtra("EXTRA_ADD_POS_MSISDN", viewModel.msisdn)
        intent.putExtra("EXTRA_ADD_POS_PUK", viewModel.puk)
        intent.putExtra("EXTRA_ADD_POS_PRODUCT_ID", viewModel.productId)
        intent.putExtra("EXTRA_PRODUCT_INFO", viewModel.productInfo)
        startActivity(intent)
    }

    /**
     * A null URL silently does nothing, so no result ever arrives under request code 5.
     */
    private fun navigateToWebMnp(forwardToWebUrl: String?) {
        // The page's return is handled under request code 5 in onActivityResult.
        forwardToWebUrl?.let { url ->
            startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse(url)), 5)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 5 must stay equal to the request code used in navigateToWebMnp, or the return from the
        // web page goes unhandled.
        if (requestCode == 5) {
            if (authModel.isLoggedIn()) {
                // Stacking Dashboard under MyData means pressing back from MyData lands on the
                // dashboard instead of this screen.
                TaskStackBuilder.create(this).run {
                    addNextIntent(Intent(this@AddPosSimCardActivity, DashboardActivity::class.java))
                    addNextIntent(Intent(this@AddPosSimCardActivity, MyDataActivity::class.java))
                    startActivities()
                }
            } else {
                logoutToLogin()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bound to this activity's lifecycle, so navigation events are handled only while the
        // screen is active.
        viewModel.nextStepEvents.observe(this, ::handleNextStep)

        dataBinding = DataBindingUtil.setContentView<AddPosSimCardBinding>(
            this,
            R.layout.add_pos_sim_card
        ).also { binding ->
            binding.setLifecycleOwner(this)
            binding.setViewModel(viewModel)
        }

        initToolbar(findViewById<Toolbar>(R.id.toolbar)!!)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves exactly like the system back button.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Resolved through the viewModels delegate, so each access returns the same instance that the
     * layout is bound to.
     */
    private val viewModel: AddPosSimCardViewModel
        get() = viewModelDelegate.value
}
