package de.talvovio.meincongstar.features.helpandservice

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.penny.R
import obfuscated.BackClickListener
import obfuscated.ConfigProvider
import obfuscated.LicencesBinding
import obfuscated.ScreenOwner
import obfuscated.ScreenState
import obfuscated.TextFormatter

class LicencesScreen(bundle: Bundle, flag: Boolean, flags: Int) : BaseScreen(bundle, flag, flags) {

    lateinit var binding: LicencesBinding

    override fun onResume() {
        // This path is LegalScreen's "rechtliches" plus a second level, so the screen is reported
        // under it.
        tracking.trackScreen(listOf("rechtliches", "lizenzen"))
    }

    override fun onCreate(activity: ComponentActivity, owner: ScreenOwner, state: ScreenState) {
        super.onCreate(activity, owner, state)

        binding = LicencesBinding.inflate(inflater).apply {

            licencesToolbar.apply {
                // The toolbar's navigation icon handles back here; this screen does not override
                // onOptionsItemSelected.
                setNavigationOnClickListener(BackClickListener(this@LicencesScreen))
            }

            // The configured version name fills the placeholder in licences_app_version.
            val versionText = getString(R.string.licences_app_version, ConfigProvider.getConfig().versionName)
            // Both texts go through TextFormatter, so formatting inside the string resources shows
            // as styled text.
            appVersionText.text = TextFormatter.toSpannedString(0, context, versionText)
            licencesText.text = TextFormatter.toSpannedString(0, context, getString(R.string.licences_text))
        }
    }

    @Composable
    override fun Content() {
        LegacyView(binding.root)
    }

    override fun getTitle(): String {
        return getString(R.string.licences_title)
    }

    override fun getToolbar(): Toolbar {
        return binding.licencesToolbar
    }
}
