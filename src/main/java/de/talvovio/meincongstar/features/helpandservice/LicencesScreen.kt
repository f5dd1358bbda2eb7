/*
 * Shows the app version and the licence text, both rendered from HTML string resources, under a
 * toolbar whose navigation button goes back. onCreate inflates the binding and fills its views.
 * Content and the toolbar getter read binding, so they rely on onCreate having run first.
 */
package de.talvovio.meincongstar.features.helpandservice

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.penny.R
import obfuscated.BackClickListener
import obfuscated.ConfigProvider
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.databinding.LicencesBinding
import de.talvovio.meincongstar.shared.util.HtmlHelper
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState

class LicencesScreen(bundle: Bundle) : BaseScreen(bundle) {

    lateinit var binding: LicencesBinding

    override fun onResume() {
        tracking.trackView(Tracking.ViewEvent(listOf("rechtliches", "lizenzen")))
    }

    override fun onCreate(activity: ComponentActivity, owner: ScreenLifecycleOwner, state: ScreenState) {
        super.onCreate(activity, owner, state)

        binding = LicencesBinding.inflate(inflater).apply {

            toolbar.apply {
                // Back navigation is wired to the toolbar's navigation click here, whereas
                // LegalScreen pops the back stack from onOptionsItemSelected.
                setNavigationOnClickListener(BackClickListener(this@LicencesScreen))
            }

            // The config's versionName is formatted into licences_app_version. Both this text and
            // the licence text are then parsed as HTML, so markup in the resources is rendered
            // rather than shown literally.
            val versionText = getFormattedString(R.string.licences_app_version, ConfigProvider.getConfig().versionName)
            tvLicencesAppVersion.text = HtmlHelper.fromHtml(versionText, activity)
            tvLicencesText.text = HtmlHelper.fromHtml(getString(R.string.licences_text), activity)
        }
    }

    @Composable
    override fun Content() {
        LegacyView(binding.root)
    }

    override val toolbarTitle: String
        get() = getString(R.string.licences_title)

    override val toolbar: Toolbar
        get() = binding.toolbar
}
