/*
 * Runs the identification start screen: the layout is data-bound to StartLegitimationViewModel and
 * to this activity, and user actions reach the view model either from the layout or from the back,
 * home and logout handlers below. The view model answers each action by posting a NextAction, and
 * onNextAction carries it out: it launches the PostIdent app, logs out to login, opens the
 * dashboard and contracts stack, or shows a "copied" toast. The screen does not require login, but
 * it adds a close icon to the toolbar when the user is signed in.
 */
package de.talvovio.meincongstar.features.activatesim.startlegitimation

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.TaskStackBuilder
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import de.talvovio.penny.R.id as ViewIds
import de.talvovio.meincongstar.databinding.StartLegitimationBinding
import de.talvovio.meincongstar.features.activatesim.PostIdentLauncher
import de.talvovio.meincongstar.features.activatesim.startlegitimation.StartLegitimationViewModel.NextAction
import de.talvovio.meincongstar.features.contracts.ContractsActivity
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.features.main.DashboardActivity
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.util.TalvovioToast
import de.talvovio.penny.R
import javax.inject.Inject

/**
 * Activity to allow the user to identify
 */
class StartLegitimationActivity : BaseActivity() {

    @Inject
    lateinit var talvovioToast: TalvovioToast

    private val viewModelDelegate: StartLegitimationViewModel by viewModels()

    override fun requiresLogin(): Boolean {
        return false
    }

    val viewModel: StartLegitimationViewModel
        get() = viewModelDelegate

    private lateinit var dataBinding: StartLegitimationBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding needs this activity as lifecycle owner so that LiveData used in the layout
        // updates the views.
        dataBinding = DataBindingUtil.setContentView(this, R.layout.start_legitimation)
        dataBinding.setLifecycleOwner(this)
        // The observer is tied to this activity's lifecycle, so actions only reach onNextAction
        // while the activity is active.
        viewModel.nextActionLiveData.observe(this, Observer { action ->
            onNextAction(action)
        })

        dataBinding.setViewModel(viewModel)
        dataBinding.setActivity(this)

        // Missing URL or code is only tracked here; the screen is still shown.
        if (!viewModel.hasIdentificationInfo()) {
            viewAndEventTracking.trackEvent(LegacyTrackedEvents.MISSING_POSTIDENT_INFO)
        }

        findViewById<Toolbar>(ViewIds.toolbar).apply {
            setTitle(R.string.start_legitimation_title)
            setSupportActionBar(this)
        }

        // The close icon is shown only to signed-in users; signed-out users get the toolbar with
        // just the title.
        if (authModel.isAuthenticated()) {
            initToolbarWithIcon(
                findViewById(ViewIds.toolbar)!!,
                R.drawable.ic_close_white
            )
        }
    }

    /**
     * Returns true for every item, unknown ones included, so the menu event is always consumed
     * here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                viewModel.closePostIdentView()
            }
            R.id.logout -> {
                viewModel.continueToLogin()
            }
            else -> {
                // Do nothing
            }
        }
        return true
    }

    fun clearLayoutFocus() {
        // The !! throws if the current layout has no view with the rootLayout id.
        findViewById<ConstraintLayout>(ViewIds.rootLayout)!!.clearFocus()
    }

    /**
     * super is not called, so back never finishes the screen directly; it is routed through
     * closePostIdentView, which tracks the tap and leads to navigateToMain.
     */
    override fun onBackPressed() {
        viewModel.closePostIdentView()
    }

    private fun onNextAction(action: NextAction) {
        when (action) {
            NextAction.OPEN_POSTIDENT_APP -> {
                // Passes the pending legitimation built from the saved identification URL and
                // code, so the PostIdent app can continue this order's identification.
                PostIdentLauncher.launch(
                    this,
                    viewAndEventTracking,
                    talvovioToast,
                    viewModel.pendingLegitimation
                )
            }
            NextAction.GO_TO_LOGIN_VIEW -> {
                logoutToLogin()
            }
            NextAction.GO_TO_MAIN_VIEW -> {
                navigateToMain()
            }
            NextAction.SHOW_LEGITIMATION_CODE_COPIED -> {
                talvovioToast.show(
                    this,
                    getString(R.string.case_id_copied),
                    Toast.LENGTH_SHORT
                )
            }
            else -> {
                // Do nothing
            }
        }
    }

    private fun navigateToMain() {
        // TaskStackBuilder starts a fresh task with the dashboard underneath and contracts on top,
        // so back from contracts returns to the dashboard rather than to this screen.
        TaskStackBuilder.create(this).apply {
            addNextIntent(Intent(baseContext, DashboardActivity::class.java))
            addNextIntent(Intent(baseContext, ContractsActivity::class.java))
            startActivities()
        }
    }
}
