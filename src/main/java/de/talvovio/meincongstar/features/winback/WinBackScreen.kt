/*
 * Shows the win-back offer from values placed in the screen arguments. onCreate inflates the
 * layout, reads the hotline number, msisdn and requested end date, and picks one of four
 * description strings depending on which of msisdn and end date are present. The chosen text is
 * parsed from HTML, or kept as a plain spannable when both values are absent, and set on the
 * description view before the description and content are made visible. Content and toolbar read
 * the binding, so they depend on onCreate having run first.
 */
package de.talvovio.meincongstar.features.winback

import android.os.Bundle
import android.text.SpannableString
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.injection.qualifiers.Date
import de.talvovio.meincongstar.shared.util.HtmlHelper
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import obfuscated.BackClickListener
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState
import obfuscated.WinBackBinding

class WinBackScreen(
    arguments: Bundle,
) : BaseScreen(arguments) {

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: WinBackBinding

    @Inject
    @Date
    lateinit var dateTimeFormatter: DateTimeFormatter

    var hotlineNumber: String? = null

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item, not only home, triggers back handling and is reported as consumed.
        handleBack()
        return true
    }

    override fun onCreate(activity: ComponentActivity, d: ScreenLifecycleOwner, xa: ScreenState) {
        super.onCreate(activity, d, xa)

        binding = WinBackBinding.inflate(inflater)

        binding.winBackButton.setOnClickListener(
            BackClickListener(
                this
            )
        )

        // These keys must match the ones WinbackDeeplinkViewModel writes into its navigation
        // bundle.
        hotlineNumber = arguments.getString("extra hotline number")
        val msisdn = arguments.getString("extra msisdn")
        // A missing entry gives null and selects a no-enddate variant, while a stored value of
        // another type throws ClassCastException.
        val endDateRequested =
            arguments.getSerializable("extra end date requested") as LocalDate?

        val formattedDescription = if (endDateRequested != null) {
            val date = dateTimeFormatter.format(endDateRequested)
            if (msisdn != null) {
                HtmlHelper.fromHtml(
                    getFormattedString(de.talvovio.penny.R.string.win_back_description, msisdn, date),
                    activity
                )
            } else {
                HtmlHelper.fromHtml(
                    getFormattedString(
                        de.talvovio.penny.R.string.win_back_description_no_msisdn,
                        date
                    ),
                    activity
                )
            }
        } else {
            if (msisdn != null) {
                HtmlHelper.fromHtml(
                    getFormattedString(de.talvovio.penny.R.string.win_back_description_no_enddate, msisdn),
                    activity
                )
            } else {
                // This variant has no placeholders, so the string is not parsed as HTML and is
                // only wrapped so it can be set with the spannable buffer type below.
                SpannableString(getString(de.talvovio.penny.R.string.win_back_description_no_msisdn_no_enddate))
            }
        }

        binding.winBackDescription.setText(
            formattedDescription,
            TextView.BufferType.SPANNABLE
        )
        binding.winBackDescription.visibility = View.VISIBLE
        binding.winBackContent.visibility = View.VISIBLE
    }

    @Composable
    override fun Content() {
        LegacyView(binding.root)
    }

    override val toolbar: Toolbar
        get() = binding.winBackToolbar

    override val toolbarTitle: String
        get() = getString(de.talvovio.penny.R.string.empty)

}
