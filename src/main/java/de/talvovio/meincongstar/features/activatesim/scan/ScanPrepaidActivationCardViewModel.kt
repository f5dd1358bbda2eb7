/*
 * Turns camera frames of a prepaid activation card into an MSISDN and a PUK by voting across many
 * frames. Barcode results and recognized text both add to per-value tallies: each barcode hit
 * counts 5 and each text hit counts 1. resetScan publishes the most-voted value of each map into
 * msisdnState and pukState, which combinedState pairs for the screen. isScanDone reports true only
 * once both maps hold a value and more than five seconds have passed since construction. For text,
 * the card layout (old or new) is chosen per frame, and a new layout, once seen, is kept in saved
 * state.
 */
package de.talvovio.meincongstar.features.activatesim.scan

import android.os.SystemClock
import androidx.lifecycle.SavedStateHandle
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.text.Text
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.getMutableStateFlow
import java.util.regex.Pattern
import kotlinx.coroutines.flow.MutableStateFlow
import obfuscated.AppLogger
import javax.inject.Inject

class ScanPrepaidActivationCardViewModel @Inject constructor(savedStateHandle: SavedStateHandle) :
    CameraScanningViewModel() {

    val msisdnState = MutableStateFlow<String?>(null)
    val pukState = MutableStateFlow<String?>(null)
    val combinedState = combineStates(
        msisdnState,
        pukState,
        { msisdn: String?, puk: String? -> Pair(msisdn, puk) }
    )
    val isNewCard =
        savedStateHandle.getMutableStateFlow<Boolean?>("isNewActivationCard", null)

    /**
     * Tallies are keyed by digits-only values; in this class they only grow, and the screen clears
     * them in onCreate.
     */
    val msisdnCounts = mutableMapOf<String, Int>()
    val pukCounts = mutableMapOf<String, Int>()
    /**
     * Taken once at construction, so the five-second wait counts from the view model's creation,
     * not from each onCreate.
     */
    val startTimeMillis = SystemClock.uptimeMillis()

    override fun onScanResults(barcodes: List<Barcode>) {
        AppLogger.d("MLKit called onSuccess")
        barcodes.forEach {
            val rawValue = it.rawValue

            if (rawValue != null) {
                // Example: "Rufnr. (0151) 2345678" yields group 2 "0151) 2345678", which the digit
                // filter turns into "01512345678".
                val msisdn = MSISDN_PATTERN.matchGroup(rawValue, 2)

                if (msisdn != null) {
                    val cleaned = msisdn.replace(Regex("\\D"), "")
                    // One barcode hit weighs as much as five text hits. If a barcode gives
                    // 01512345678 once (5) and text misreads another number three times (3), the
                    // barcode value wins in resetScan.
                    msisdnCounts[cleaned] = (msisdnCounts[cleaned] ?: 0) + 5
                }
            }
        }
    }

    override fun resetScan() {
        // maxByOrNull keeps the first of equal counts, so a tie goes to the value inserted first,
        // as mutableMapOf keeps insertion order.
        msisdnState.value = msisdnCounts.entries
            .maxByOrNull { it.value }
            ?.key
            .orEmpty()

        pukState.value = pukCounts.entries
            .maxByOrNull { entry -> entry.value }
            ?.key
            .orEmpty()
    }

    override fun onScanError(result: Text) {
        AppLogger.d("MLKit called onSuccess")
        val blocks = result.textBlocks

        var msisdn: String? = null
        var puk: String? = null
        var firstNewPuk: String? = null
        var foundNewPukSection = false

        // The first line that identifies the card layout decides which layout is assumed.
        val isNewCard = this.isNewCard.value == true || run {
            blocks.forEach { block ->
                block.lines.forEach { line ->
                    val text = line.text ?: ""

                    if (OLD_MSISDN_START_PATTERN.matcher(text).matches())
                        return@run false

                    if (NEW_MSISDN_START_PATTERN.matcher(text).matches())
                        return@run true

                    if (NEW_MINI_MICRO_NANO_SIM_PATTERN.matcher(text).matches())
                        return@run true

                    if (NEW_PUK2_LABEL_PATTERN.matcher(text).matches())
                        return@run true
                }
            }
            false
        }
        // Writing back makes a detected new layout stick for later frames, while an old result is
        // checked again on each frame.
        this.isNewCard.value = isNewCard


        run scan@{
            blocks.forEach { block ->
                block.lines.forEach { line ->
                    val lineContents = line.text ?: ""

                    // A line that looks like a phone number is taken as the MSISDN and skips the
                    // PUK checks; a later match in the same frame overwrites it.
                    val potentialMsisdn = MSISDN_PATTERN.matchGroup(lineContents, 2)
                    if (potentialMsisdn != null) {
                        msisdn = potentialMsisdn.replace(Regex("\\D"), "")
                        return@forEach
                    }

                    if (isNewCard) {
                        // Any line containing PUK, even one that also carries digits, is treated
                        // as the label and never read as a value.
                        if (NEW_PUK_LABEL_PATTERN.matcher(lineContents).matches()) {
                            foundNewPukSection = true
                            return@forEach
                        }

                        if (foundNewPukSection) {
                            val value = NEW_PUK_PATTERN.matchGroup(lineContents, 1)
                            if (value != null) {
                                // The PUK is only taken once a second value follows it
                                if (firstNewPuk == null) {
                                    firstNewPuk = value
                                    return@forEach
                                }
                                puk = firstNewPuk
                                return@scan
                            }
                        }
                    } else {
                        // On the old layout, the first line made of exactly eight digits is the
                        // PUK and ends the scan of this frame.
                        val value = OLD_PUK_PATTERN.matchGroup(lineContents, 1)
                        if (value != null) {
                            puk = value
                            return@scan
                        }
                    }
                }
            }
        }

        // Each frame adds at most one vote per value, so values read steadily across frames
        // outweigh one-off misreads.
        msisdn?.let {
            msisdnCounts[it] = (msisdnCounts[it] ?: 0) + 1
            AppLogger.d("Found match for MSISDN: $msisdn")
        }
        puk?.let {
            pukCounts[it] = (pukCounts[it] ?: 0) + 1
            AppLogger.d("Found match for PUK")
        }
    }

    override fun isScanDone(): Boolean {
        // Example: at 4,900 ms this is false even with both maps filled; at 5,001 ms, with one
        // MSISDN and one PUK tallied, it is true.
        val delayed = (SystemClock.uptimeMillis() - startTimeMillis) > SCAN_TIMEOUT_MS

        return delayed && msisdnCounts.isNotEmpty() && pukCounts.isNotEmpty()
    }

    companion object {
        private val OLD_PUK_PATTERN: Pattern = Pattern.compile("^(\\d{8})$")
        private val NEW_PUK_PATTERN: Pattern = Pattern.compile("^.+\\s+(\\d{8})$")
        private val MSISDN_PATTERN: Pattern = Pattern.compile("(Rufn.*?)?\\(?(01[567]\\d\\)?\\s?\\d{7,8})$")
        private val NEW_MSISDN_START_PATTERN: Pattern = Pattern.compile("^Rufnr\\..*")
        private val OLD_MSISDN_START_PATTERN: Pattern = Pattern.compile(".*Mobilfunk-Rufnummer$")
        private val NEW_PUK_LABEL_PATTERN: Pattern = Pattern.compile(".*PUK.*")
        private val NEW_PUK2_LABEL_PATTERN: Pattern = Pattern.compile(".*(PIN|PUK)2.*")
        private val NEW_MINI_MICRO_NANO_SIM_PATTERN: Pattern = Pattern.compile(".*(Mini|Micro|Nano) SIM.*")
        private const val SCAN_TIMEOUT_MS = 5000L
    }
}
