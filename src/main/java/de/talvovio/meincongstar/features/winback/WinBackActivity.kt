/*
 * Shows a screen offering a hotline call to a customer whose contract is ending. createIntent
 * packs the msisdn, end date and hotline number into extras, and onCreate reads them back. The
 * hotline number is stored for dialHotline, while the msisdn and date go to showDescription.
 * showDescription makes both description views visible and shows the msisdn and the formatted date
 * in bold. Tapping the hotline button tracks an event and then opens the dialer.
 */
package de.talvovio.meincongstar.features.winback

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.databinding.DataBindingUtil

import de.talvovio.meincongstar.databinding.ActivityWinBackBinding
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.core.ui.injection.qualifiers.Date
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.penny.R

import javax.inject.Inject

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

class WinBackActivity : BaseActivity() {

    @Date
    @Inject
    lateinit var dateTimeFormatter: DateTimeFormatter

    /**
     * Set from the intent in onCreate and read when the hotline button is tapped, where it is
     * formatted into a tel URI.
     */
    private var hotlineNumber: String? = null
    lateinit var binding: ActivityWinBackBinding

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Each bold range is found with indexOf on the final text, so the phone number and the
     * formatted date must appear in it literally. For example, if phone "12345" starts at index
     * 10, the span covers 10 up to 15, with the end exclusive.
     */
    private fun buildDescription(phoneNumber: String?, endDateContract: LocalDate): SpannableStringBuilder {
        val endDateRequestedStr = dateTimeFormatter.format(endDateContract)
        val spannableStringBuilder = SpannableStringBuilder()
        val fullText: String
        // Without an msisdn, a separate text holding only the date is used, and only the date is
        // made bold.
        if (phoneNumber == null) {
            fullText = getString(R.string.win_back_description_no_msisdn, endDateRequestedStr)
            spannableStringBuilder.append(fullText)
        } else {
            fullText = getString(R.string.win_back_description, phoneNumber, endDateRequestedStr)
            spannableStringBuilder.append(fullText)
            val start = fullText.indexOf(phoneNumber)
            val end = start + phoneNumber.length
            spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // The date is made bold in both branches. If the text repeats it, indexOf takes the first
        // occurrence.
        val startDate = fullText.indexOf(endDateRequestedStr)
        val endDate = startDate + endDateRequestedStr.length
        spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), startDate, endDate, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableStringBuilder
    }

    fun dialHotline() {
        trackEvent(LegacyTrackedEvents.TAP_WINBACK_HOTLINE)
        // ACTION_DIAL only fills in the dialer; the user still has to place the call.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(getString(R.string.win_back_uri_tel, hotlineNumber)))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    fun showDescription(phoneNumber: String?, endDateContract: LocalDate) {
        // The SPANNABLE buffer type keeps the bold spans on the text view.
        binding.winBackDescription.setText(buildDescription(phoneNumber, endDateContract), TextView.BufferType.SPANNABLE)
        binding.winBackDescription.visibility = View.VISIBLE
        binding.winBackDescription2.visibility = View.VISIBLE
    }

    fun setHotlineNumber(hotlineNumber: String?) {
        this.hotlineNumber = hotlineNumber
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_win_back)
        setupToolbar()

        binding.winBackHotlineButton.setOnClickListener { dialHotline() }
        // These extra keys must match the ones written in createIntent.
        setHotlineNumber(intent.getStringExtra("extra hotline number"))

        val msisdn = intent.getStringExtra("extra msisdn")
        // A null or missing date makes this non-null cast fail, so createIntent must be given a
        // non-null endDateRequested.
        val endDateRequested = intent.getSerializableExtra("extra end date requested") as LocalDate
        showDescription(msisdn, endDateRequested)
    }

    /**
     * Any selected item, such as the up arrow, closes the screen without returning a result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }

    companion object {
        fun createIntent(
                context: Context?,
                msisdn: String?,
                endDateRequested: LocalDate?,
                hotlineNumber: String?): Intent {
            // LocalDate is Serializable, so it travels as a serializable extra that onCreate casts
            // back.
            return Intent(context, WinBackActivity::class.java).apply {
                putExtra("extra msisdn", msisdn)
                putExtra("extra end date requested", endDateRequested)
                putExtra("extra hotline number", hotlineNumber)
            }
        }
    }
}
