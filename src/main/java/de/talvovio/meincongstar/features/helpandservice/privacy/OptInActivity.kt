/*
 * Hosts the tracking opt-in screen, which runs without login. The view model's finish event closes
 * it directly. Its configure event opens PrivacyActivity for a result, and an OK result marks the
 * privacy policy as seen before closing.
 */
package de.talvovio.meincongstar.features.helpandservice.privacy

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import de.talvovio.meincongstar.databinding.OptInBinding
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.penny.R

class OptInActivity : BaseActivity() {

    override fun requiresLogin(): Boolean {
        return false
    }

    val viewModel: OptInViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = DataBindingUtil.setContentView<OptInBinding>(this, R.layout.opt_in)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        setSupportActionBar(binding.toolbar)

        viewModel.finishEvent.observe(this) { finish() }
        viewModel.configureEvent.observe(this) { navigateToPrivacy() }
    }

    override fun onBackPressed() {
        // Back closes this activity together with those below it in the task that share its
        // affinity, instead of returning to the previous screen.
        finishAffinity()
    }

    override fun onResume() {
        super.onResume()
        // This is re-checked on every resume, so a consent recorded while this screen was in the
        // background closes it.
        if (viewModel.isConsentStored()) {
            finish()
        }
    }

    private fun navigateToPrivacy() {
        startActivityForResultWithCallback(12, Intent(this, PrivacyActivity::class.java), { result ->
            if ( result.resultCode == Activity.RESULT_OK ){
                viewModel.markPrivacyAcknowledged()
                this.finish()
            }
        })
    }
}
