package de.talvovio.meincongstar.features.activatesim.scan

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.os.VibratorManager
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.Composable
import com.google.android.gms.common.annotation.KeepName
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.penny.R
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import obfuscated.AppLogger
import obfuscated.BarcodeAnalyzerProvider
import obfuscated.BarcodeDetectorOptions
import obfuscated.BarcodeRegistry
import obfuscated.BarcodeScanner
import obfuscated.ComponentRegistry
import obfuscated.TalvovioToast
import obfuscated.DetectorFactory
import obfuscated.FeatureFlags
import obfuscated.ImageAnalysisProvider
import obfuscated.ImageAnalysisUseCase
import obfuscated.Inject
import obfuscated.LibraryInfoFactory
import obfuscated.LifecycleOwner
import obfuscated.ModelManager
import obfuscated.ScanActivationCardBinding
import obfuscated.ScannerOptions
import obfuscated.ScreenState
import obfuscated.ServiceLocator
import obfuscated.StateFlows
import obfuscated.SwitchRunnable
import obfuscated.TextRecognizerClient
import obfuscated.VibrationEffectFactory

/**
 * Reads the phone number and PUK from a prepaid activation card through the camera, then vibrates
 * and closes once both are known.
 */
@KeepName
class ScanPrepaidActivationCardScreen(arguments: Bundle) : BaseScreen(arguments) {

    @Inject
    private lateinit var imageAnalysisProvider: ImageAnalysisProvider

    @Inject
    private lateinit var talvovioToast: TalvovioToast

    private lateinit var binding: ScanActivationCardBinding

    private val viewModel: ScanPrepaidActivationCardViewModel by viewModels("scan_sim_card")

    private var imageAnalysis: ImageAnalysisUseCase? = null

    private val scanExecutor = Executors.newSingleThreadExecutor()

    override fun onCreate(activity: ComponentActivity, lifecycleOwner: LifecycleOwner,  screenState: ScreenState?) {
        super.onCreate(activity, lifecycleOwner, screenState)
        AppLogger.d("onCreate")

        binding = ScanActivationCardBinding.inflate(inflater)
        val vm = viewModel
        binding.lifecycleOwner = lifecycleOwner

        // Runs before combinedState is observed, so values left from an earlier scan in the shared
        // "scan_sim_card" ViewModel cannot trigger the vibrate-and-close below.
        with(viewModel) {
            isNewCard.reset(null)
            msisdnState.value = null
            pukState.value = null
            msisdnCounts.clear()
            pukCounts.clear()
        }

        // Fires only when both values are non-null. It then vibrates once and pops this screen.
        viewModel.combinedState.observeWithLifecycle(lifecycleOwner) { (msisdn, activationCode) ->
            if (msisdn != null && activationCode != null) {
                val context: Context = requireActivity()
                val sdkInt = Build.VERSION.SDK_INT
                // VibratorManager exists from API 31. Older releases hand out the Vibrator
                // directly.
                val vibrator = if (sdkInt >= 31) {
                    context.getSystemService(VibratorManager::class.java).defaultVibrator
                } else {
                    context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                }
                // VibrationEffect needs API 26. Below that a fixed 100 ms pulse is used.
                if (sdkInt >= 26) {
                    vibrator.vibrate(VibrationEffectFactory.createVibrationEffect())
                } else {
                    vibrator.vibrate(100L)
                }
                NavController.popBackStack(navController)
            }
        }
        with(viewModel) {
            scanningComplete.set(false)

            // Text recognition client for reading MSISDN and PUK from the card
            val options = ScannerOptions.DEFAULT_OPTIONS
            // Clients are looked up per options object in the shared registry. The registry's
            // executor is used when the options carry none.
            val detectorFactory = ComponentRegistry.getInstance().get(DetectorFactory::class.java)
            val modelManager = detectorFactory.instances.get(options) as ModelManager
            val executor = options.executor ?: detectorFactory.executorHolder.executorProvider.get() as Executor
            textRecognizer = TextRecognizerClient(
                modelManager,
                executor,
                StateFlows.libraryInfo(options.libraryName()),
                options
            )

            // Barcode scanning client
            BarcodeDetectorOptions.Builder()
            val barcodeOptions = BarcodeDetectorOptions(0)
            val barcodeRegistry = ComponentRegistry.getInstance().get(BarcodeRegistry::class.java)
            val scanner = barcodeRegistry.instances.get(barcodeOptions) as BarcodeScanner
            val barcodeExecutor = barcodeRegistry.executorHolder.executorProvider.get() as Executor
            // The library name passed on depends on FeatureFlags.
            val libraryInfo = LibraryInfoFactory.create(
                if (FeatureFlags.isEnabled()) {
                    "barcode-scanning"
                } else {
                    "play-services-mlkit-barcode-scanning"
                }
            )
            barcodeAnalyzerProvider = BarcodeAnalyzerProvider(
                barcodeOptions,
                scanner,
                barcodeExecutor,
                libraryInfo
            )
        }

        imageAnalysis = with(imageAnalysisProvider) {
            ImageAnalysisUseCase.Builder()
                .setBackpressureStrategy(0)
                .build()
        }.also {
            // Frames are analysed on the single-thread scanExecutor, so the ViewModel receives
            // them one at a time, in order.
            it.setAnalyzer(scanExecutor, viewModel)
        }
        requireNotNull(imageAnalysis) { "ImageAnalysis must be initialized!" }

        // The camera is bound later, in the listener on the main executor. Only failures raised
        // while requesting the provider land in the catch below.
        try {
            ProcessCameraProvider.getInstance(requireActivity())
                .apply {
                    addListener(
                        SwitchRunnable(this, 5, this@ScanPrepaidActivationCardScreen),
                        ServiceLocator.mainExecutor(requireActivity())
                    )
                }
        } catch (e: Exception) {
            // On failure the user gets a toast and the screen closes instead of showing a dead
            // preview.
            AppLogger.e(e, "Could not start scanning the prepaid activation card")
            talvovioToast.show(requireActivity(), getString(R.string.add_sim_card_starting_camera_failed), 1)
            navigateBack()
        }

    }

    @Composable
    override fun ContentView() {
        LegacyView(binding.root)
    }

    override val showsBottomNavigation: Boolean
        get() = false

    override val toolbar: Toolbar?
        get() = null

    override val title: String?
        get() = null
}
