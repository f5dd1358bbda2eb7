/*
 * Shows the confirmation after a data pass is booked. The layout gets the view model for its texts
 * and this activity as handler, so the layout can call navigateToDashboard. After binding, the
 * subline's text is run through FontHelper with the injected CustomFontProvider.
 */
package de.talvovio.meincongstar.features.bookdatapasses

import android.os.Bundle
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import de.talvovio.meincongstar.databinding.DatapassBookSuccessBinding
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.features.main.DashboardActivity
import de.talvovio.meincongstar.shared.ui.customviews.CustomFontProvider
import de.talvovio.meincongstar.shared.util.FontHelper
import de.talvovio.penny.R
import javax.inject.Inject

class DataPassBookSuccessActivity : BaseActivity() {
    private lateinit var dataBinding: DatapassBookSuccessBinding

    /**
     * Must be injected before onCreate reaches the subline formatting, or the lateinit access
     * throws.
     */
    @Inject
    lateinit var customFontProvider: CustomFontProvider

    val viewModel: DataPassBookSuccessViewModel by viewModels()

    override fun shouldFinishAfterLaunch() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dataBinding = DataBindingUtil.setContentView(this, R.layout.datapass_book_success)
        dataBinding.lifecycleOwner = this
        dataBinding.handler = this
        dataBinding.viewModel = viewModel

        // Reads the text the layout already set and replaces it with the custom-font formatted
        // version.
        dataBinding.bookDatapassSuccessSubline.text = FontHelper.formatWithCustomFonts(
            this, customFontProvider,
            dataBinding.bookDatapassSuccessSubline.text.toString()
        )
    }

    /**
     * Public so the layout can call it through the handler variable.
     */
    fun navigateToDashboard() {
        launchActivity(DashboardActivity::class.java)
    }
}
