/*
 * Runs the camera screen that reads a prepaid activation card. On creation it clears the view
 * model's earlier results, gives it text and barcode clients, and binds an ImageAnalysis whose
 * frames go to the view model on one background thread. The screen watches the view model's
 * combined MSISDN/PUK pair. Once both values are non-null, it vibrates briefly and pops itself off
 * the back stack. If binding the camera throws, it logs the error, shows a toast and goes back.
 */
package de.talvovio.meincongstar.features.activatesim.scan

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar
import androidx.camera.core.ImageAnalysis
import androidx.compose.runtime.Composable
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.common.annotation.KeepName
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.meincongstar.databinding.ScanActivationCardBinding
import de.talvovio.meincongstar.shared.util.TalvovioToast
import de.talvovio.penny.R
import java.util.concurrent.Executors
import javax.inject.Inject
import obfuscated.AppLogger
import obfuscated.ImageAnalysisProvider
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState

@KeepName
class ScanPrepaidActivationCardScreen(arguments: Bundle) : BaseScreen(arguments) {

    @Inject
    private lateinit var imageAnalysisProvider: ImageAnalysisProvider

    @Inject
    private lateinit var talvovioToast: TalvovioToast

    private lateinit var binding: ScanActivationCardBinding

    private val viewModel: ScanPrepaidActivationCardViewModel by viewModels("scan_sim_card")

    private var imageAnalysis: ImageAnalysis? = null

    /**
     * One thread runs every analyzer call, so frames reach the view model one at a time and no two
     * analyzer calls touch its count maps at once.
     */
    private val scanExecutor = Executors.newSingleThreadExecutor()

    override fun onCreate(activity: ComponentActivity, lifecycleOwner: ScreenLifecycleOwner, screenState: ScreenState) {
        super.onCreate(activity, lifecycleOwner, screenState)
        AppLogger.d("onCreate")

        binding = ScanActivationCardBinding.inflate(inflater)
        val vm = viewModel
        binding.lifecycleOwner = lifecycleOwner
        // Once the lifecycle is destroyed, the executor accepts no new tasks; tasks already queued
        // still finish.
        lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                scanExecutor.shutdown()
            }
        })

        // Clears values and tallies before the observer below is attached, so results left from an
        // earlier scan cannot complete this one at once.
        with(viewModel) {
            isNewCard.value = null
            msisdnState.value = null
            pukState.value = null
            msisdnCounts.clear()
            pukCounts.clear()
        }

        // Fires on each change of either value, but acts only when both the MSISDN and the PUK are
        // non-null.
        viewModel.combinedState.observeWithLifecycle(lifecycleOwner) { (msisdn, activationCode) ->
            if (msisdn != null && activationCode != null) {
                val context: Context = activity
                val sdkInt = Build.VERSION.SDK_INT
                // From API 31 the vibrator comes from VibratorManager; older versions get it from
                // VIBRATOR_SERVICE directly.
                val vibrator = if (sdkInt >= 31) {
                    context.getSystemService(VibratorManager::class.java)!!.defaultVibrator
                } else {
                    context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                }
                // VibrationEffect exists from API 26; below that, the 100 ms pulse uses the older
                // vibrate(long) call.
                if (sdkInt >= 26) {
                    vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    vibrator.vibrate(100L)
                }
                navController.popBackStack()
            }
        }
        // Resets the completion flag and installs the recognition clients before the analyzer is
        // set, so no frame reaches the view model without them.
        with(viewModel) {
            scanningComplete.set(false)

            // Text recognition client for reading MSISDN and PUK from the card
            textRecognizer = imageAnalysisProvider.textRecognizer(TextRecognizerOptions.DEFAULT_OPTIONS)

            // Barcode scanning client
            barcodeAnalyzerProvider = imageAnalysisProvider.barcodeScanner(BarcodeScannerOptions.Builder().build())
        }

        imageAnalysis = with(imageAnalysisProvider) {
            ImageAnalysis.Builder()
                .setBackpressureStrategy(0)
                .build()
        }.also {
            it.setAnalyzer(scanExecutor, viewModel)
        }
        requireNotNull(imageAnalysis) { "ImageAnalysis must be initialized!" }

        // The back camera is bound to this screen's lifecycle; its frames reach the view model.
        try {
            // On failure the error is logged, a toast says the camera could not start, and
            // handleBack leaves the screen.
            imageAnalysisProvider.bindToLifecycle(lifecycleOwner, imageAnalysis!!, scanExecutor, viewModel)
        } catch (e: Exception) {
            AppLogger.e(e, "Could not start scanning the prepaid activation card")
            talvovioToast.show(activity, getString(R.string.add_sim_card_starting_camera_failed), 1)
            handleBack()
        }

    }

    /** Reachable without login, as the activation form that opens it. */
    override fun isBackNavigable() = false

    @Composable
    override fun Content() {
        // binding is only set in onCreate, so Content must not run before onCreate.
        LegacyView(binding.root)
    }

    override val toolbar: Toolbar?
        get() = null

    override val toolbarTitle: String?
        get() = null
}
