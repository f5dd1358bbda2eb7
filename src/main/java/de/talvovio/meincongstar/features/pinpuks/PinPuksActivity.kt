/*
 * Shows a secured screen whose list and loading state are bound directly from PinPuksViewModel
 * through data binding. It also turns the view model's one-shot actions into UI effects: hiding
 * the keyboard, closing the screen, or opening a blocking error dialog. That dialog's retry button
 * calls back into loadPinPuks, so a retry that fails again leads to another dialog.
 */
package de.talvovio.meincongstar.features.pinpuks

import android.os.Bundle
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import de.talvovio.meincongstar.databinding.PinPuksBinding
import de.talvovio.meincongstar.features.main.BaseActivity
import androidx.recyclerview.widget.DividerItemDecoration
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.penny.R

class PinPuksActivity : BaseActivity() {

    val viewModel: PinPuksViewModel by viewModels()
    private var alertDialog: AppDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableSecureFlag()

        val binding = DataBindingUtil.setContentView<PinPuksBinding>(
            this, R.layout.pinpuks
        )

        // Without a lifecycle owner, the LiveData fields read by the layout would not be observed,
        // and the views would keep their first values.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        binding.contentView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        initToolbar(binding.toolbar)

        // The activity is the owner, so actions are delivered only while it is started and stop
        // once it is destroyed.
        viewModel.nextViewAction.observe(
            this
        ) { nextViewAction -> handleNextAction(nextViewAction) }
    }

    private fun handleNextAction(nextViewAction: PinPuksViewModel.NextViewAction) {
        when (nextViewAction) {
            PinPuksViewModel.NextViewAction.HIDE_KEYBOARD -> hideKeyboard()
            PinPuksViewModel.NextViewAction.FINISH -> finish()
            PinPuksViewModel.NextViewAction.SHOW_ERROR -> showErrorDialog()
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so the user must pick retry
     * (reload) or the negative button (close the screen).
     */
    fun showErrorDialog() {
        val builder = AppDialogBuilder(this)
        builder
            .setMessage(getString(R.string.error_dialog_message))
            .setTitle(getString(R.string.error_dialog_header))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.dialog_retry)) {
                viewModel.loadPinPuks()
            }
            .setNegativeButton(getString(R.string.dialog_negative)) { finish() }
        alertDialog = builder.create()
        if (alertDialog != null && !alertDialog!!.isShowing) {
            alertDialog!!.show()
        }
    }

}
