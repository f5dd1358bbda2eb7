/*
 * Custom LinearLayout that holds the cash-code top-up form. Construction injects the activity and
 * URL helper and reads the showOtherMsisdn attribute. onFinishInflate then fetches the
 * activity-scoped ViewModel, inflates and binds the form into this view, and observes
 * nextViewAction. A successful top-up opens TopUpSuccessActivity, and a web-link action opens the
 * cash-code page. Because the ViewModel comes from activity.viewModels, it is shared with anything
 * else in the same activity that requests this type.
 */
package de.talvovio.meincongstar.features.topup.cashcode

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import de.talvovio.penny.R.styleable as Styleables
import de.talvovio.penny.R.id as ViewIds
import de.talvovio.meincongstar.databinding.TopUpCashCodeBinding
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.features.topup.cashcode.legacy.TopUpCashCodeViewModel
import de.talvovio.meincongstar.features.topup.cashcode.legacy.TopUpCashCodeViewModel.NextViewAction
import de.talvovio.meincongstar.features.topup.success.TopUpSuccessActivity
import de.talvovio.meincongstar.shared.util.ExternalUrls
import de.talvovio.meincongstar.shared.util.ViewInjector
import de.talvovio.penny.R
import javax.inject.Inject

/**
 * View for topping up with a cash code.
 */
class TopUpCashCodeView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    @Inject lateinit var externalUrls: ExternalUrls
    @Inject lateinit var activity: BaseActivity

    private lateinit var viewModel: TopUpCashCodeViewModel
    private lateinit var dataBinding: TopUpCashCodeBinding

    init {
        // Runs during construction, before onFinishInflate reads activity and externalUrls.
        ViewInjector.inject(this)
    }

    /**
     * Declared after the init block; Kotlin runs initializers in text order, so this runs after
     * injection. Index 0 of the styleable array defaults to false when absent.
     */
    val showOtherMsisdn: Boolean = context.obtainStyledAttributes(attrs, Styleables.TopUpCashCodeView).run {
        try {
            getBoolean(0, false)
        } finally {
            recycle()
        }
    }

    /**
     * Only two actions lead anywhere; every other value is ignored.
     */
    private fun handleNextAction(action: TopUpCashCodeViewModel.NextViewAction) {

        when (action) {
            TopUpCashCodeViewModel.NextViewAction.TOP_UP_SUCCEEDED -> navigateToSuccess()
            TopUpCashCodeViewModel.NextViewAction.NAVIGATE_TO_CASH_CODE_WEB_URL -> navigateToCashCodeWebUrl()
            else -> Unit
        }
    }

    private fun navigateToCashCodeWebUrl() {
        val url = activity.getString(R.string.topup_cashcode_url)
        val title = activity.getString(R.string.top_up_cash_code_title)
        externalUrls.open(activity, url, title)
    }

    private fun navigateToSuccess() {
        val intent = Intent(activity, TopUpSuccessActivity::class.java)
        // The key is a literal string with spaces, and TopUpSuccessActivity has to read exactly
        // this spelling.
        intent.putExtra("intent top up cash code", true)
        activity.startActivity(intent)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The delegate is lazy and resolves on the next line's access, using the activity as the
        // ViewModelStoreOwner.
        val viewModel by activity.viewModels<TopUpCashCodeViewModel>()
        this.viewModel = viewModel

        // attachToParent true adds the inflated form as a child of this view while still returning
        // the binding.
        dataBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.topup_cashcode, this, true)
        // The activity, not this view, owns the lifecycle, so bound LiveData updates follow the
        // activity's state.
        dataBinding.lifecycleOwner = activity
        dataBinding.viewModel = viewModel

        // The observer lives as long as the activity, and each run of onFinishInflate registers
        // another one.
        viewModel.nextViewAction().observe(activity, Observer<NextViewAction>(::handleNextAction))

        // The other-number section is hidden with GONE, so it takes no space unless the attribute
        // is true.
        findViewById<LinearLayout>(ViewIds.TopUpCashCode_otherMsisdn).run {
            visibility = if (showOtherMsisdn) View.VISIBLE else View.GONE
        }
    }
}
