/*
 * Displays the app version line and the licence text, both taken from string resources and
 * rendered as HTML through HtmlHelper, under a toolbar whose navigation button finishes the
 * activity.
 */
package de.talvovio.meincongstar.features.helpandservice

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import de.talvovio.meincongstar.databinding.LicencesBinding
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.util.HtmlHelper
import de.talvovio.penny.R

class LicencesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding: LicencesBinding = DataBindingUtil.setContentView(this, R.layout.licences)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        // The version text is first substituted into the resource's format argument, and then the
        // whole result is parsed as HTML.
        binding.tvLicencesAppVersion.text = HtmlHelper.fromHtml(getString(R.string.licences_app_version, "1.0.16"), this)
        binding.tvLicencesText.text = HtmlHelper.fromHtml(getString(R.string.licences_text), this)
    }
}
