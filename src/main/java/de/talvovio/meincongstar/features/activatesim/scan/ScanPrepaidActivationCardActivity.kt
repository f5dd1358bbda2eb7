/*
 * Shows a camera view that scans a prepaid activation card and hands the read MSISDN and PUK back
 * to the calling activity. onCreate binds the layout to a view model and observes its scan result.
 * Once both values are non-null, it tracks completion, vibrates and finishes with RESULT_OK. The
 * frame callback is created once in onCreate, added to the camera view on every resume and removed
 * on every pause, so it must exist before scanning starts.
 */
package de.talvovio.meincongstar.features.activatesim.scan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.common.annotation.KeepName

import de.talvovio.meincongstar.ViewIds
import de.talvovio.meincongstar.databinding.ScanActivationCardBinding
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.ui.customviews.camera.CameraView
import de.talvovio.penny.R

import java.util.UUID

@KeepName
class ScanPrepaidActivationCardActivity : BaseActivity(), androidx.core.app.a.c {
    override fun requiresLogin(): Boolean = false
    companion object

    /**
     * Tracks completion before anything else and vibrates 100 ms as feedback. It then returns the
     * values as extras and closes the screen.
     */
    private fun setResultAndFinish(msisdn: String, puk: String) {
        trackEvent(LegacyTrackedEvents.CARD_SCANNING_COMPLETED)

        // Signalize to user that the code was read
        (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).apply {
            // createOneShot needs API 26, so older devices use the deprecated millisecond overload
            // with the same 100 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                // deprecated in API 26
                @Suppress("DEPRECATION")
                vibrate(100)
            }
        }

        val returnIntent =
            Intent().apply {
                // The keys are plain literals, so whatever reads this result must use exactly
                // "MSISDN" and "PUK".
                putExtra("MSISDN", msisdn)
                putExtra("PUK", puk)
            }
        this.setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Both are assigned in onCreate; onPause and onResume use scanningCallback and would throw if
     * it were still unset.
     */
    private lateinit var scanningCallback: CameraView.CameraListener
    private lateinit var viewModel: ScanPrepaidActivationCardViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        j.a.a.a("onCreate")

        val binding =
            DataBindingUtil.setContentView(this, R.layout.scan_activation_card) as ScanActivationCardBinding
        // The random key makes every onCreate, including one after a configuration change, get a
        // fresh view model instead of the retained one.
        val viewModelId = UUID.randomUUID().toString()
        viewModel =
            ViewModelProvider(this)
                .get(viewModelId, ScanPrepaidActivationCardViewModel::class.java)

        binding.setViewModel(viewModel)
        // Binding the lifecycle owner lets LiveData used in the layout update the views.
        binding.setLifecycleOwner(this)
        viewModel.getScanResult().observe(this, Observer {
            val (msisdn, puk) = it
            // A result with only one of the two values is ignored, and the screen keeps scanning.
            if (msisdn != null && puk != null) {
                setResultAndFinish(msisdn, puk)
            }
        })
        scanningCallback = viewModel.createFrameCallback()
    }

    override fun onPause() {
        super.onPause()
        // This is paired with addCallback in startScanning, which runs on every resume.
        findViewById<CameraView>(ViewIds.cameraView).removeCallback(scanningCallback)
        findViewById<CameraView>(ViewIds.cameraView).stop()
    }

    override fun onResume() {
        super.onResume()
        startScanning()
    }

    /**
     * Runs on each resume to re-add the callback removed in onPause and restart the camera with
     * autofocus and scanning switched on.
     */
    private fun startScanning() {
        with(findViewById<CameraView>(ViewIds.cameraView)) {
            addCallback(scanningCallback)
            setAutoFocus(true)
            focusDepth = 0.0f
            scanning = true
            recreateCamera()
        }
    }

    override fun onBackPressed() {
        // Cancellation is tracked only when leaving through back; other exits are not tracked
        // here.
        trackEvent(LegacyTrackedEvents.CARD_SCANNING_CANCELLED)
        super.onBackPressed()
    }
}
