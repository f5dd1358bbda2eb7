/*
 * Shows the privacy text, which the view model loads on every resume, and can be opened either
 * normally or for a result. When the view model's finish event fires, the activity returns
 * RESULT_OK, which OptInActivity treats as acknowledgement. Load errors raise one reusable dialog
 * offering retry or leaving.
 */
package de.talvovio.meincongstar.features.helpandservice.privacy

import android.app.Activity
import android.os.Bundle
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import de.talvovio.meincongstar.databinding.PrivacyBinding
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.penny.R

class PrivacyActivity : BaseActivity() {

    override fun requiresLogin(): Boolean {
        return false
    }

    val viewModel: PrivacyViewModel by viewModels()
    lateinit var dataBinding: PrivacyBinding
    private var errorDialog: AppDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dataBinding = DataBindingUtil.setContentView(this, R.layout.privacy)
        dataBinding.lifecycleOwner = this
        dataBinding.viewModel = viewModel
        // callingActivity is non-null only for launches made with startActivityForResult, such as
        // the one from OptInActivity.
        viewModel.startedForResult.setValue(callingActivity != null)

        viewModel.finishEvent.observe(this) {
            setResult(Activity.RESULT_OK)
            finish()
        }

        val toolbar = dataBinding.toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }

        viewModel.errorEvent.observe(this) {
            // The dialog is built once and reused. The isShowing check stops repeated errors from
            // calling show on a dialog that is already visible.
            if (errorDialog == null) {
                val builder = AppDialogBuilder(this)
                builder.setTitle(R.string.error_dialog_header)
                builder.setMessage(R.string.error_dialog_message)
                builder.setPositiveButton(getString(R.string.dialog_retry), AppDialogBuilder.ButtonListener {
                    // Retry reloads into the same text view that onResume fills.
                    viewModel.loadPrivacyText(dataBinding.privacyText)
                })
                builder.setNegativeButton(getString(R.string.dialog_negative), AppDialogBuilder.ButtonListener {
                    finish()
                })
                errorDialog = builder.create()
            }
            if (errorDialog != null && !errorDialog!!.isShowing) {
                errorDialog!!.show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in onCreate also refreshes the text each time the user returns
        // from another screen.
        viewModel.loadPrivacyText(dataBinding.privacyText)
    }
}
