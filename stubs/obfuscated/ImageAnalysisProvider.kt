// Stand-in for the phone's camera and the scanner model behind it (a device: CameraX's camera
// and ML Kit's text and barcode models can't run on this machine). While a screen is bound to
// it, the back camera hands frames of what lies before it to the screen's analyzer, and the
// readers recognise the text printed on the card lines of that frame. The start's `camera` step
// and the tests put a card before it with [ImageAnalysisProvider.cardInFront].
package obfuscated

import android.app.Application
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.media.Image
import android.os.Handler
import android.os.Looper
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.common.Feature
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.odml.image.MlImage
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.interfaces.Detector
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import javax.inject.Inject

class ImageAnalysisProvider @Inject constructor(private val application: Application) {

    fun textRecognizer(options: TextRecognizerOptionsInterface): TextRecognizer = TextReader()

    /** The card carries no barcode the stand-in could read: each frame yields none. */
    fun barcodeScanner(options: BarcodeScannerOptions): BarcodeScanner = BarcodeReader()

    /** Opens the back camera while [owner] is started; each frame goes to [analyzer] on [executor]. */
    fun bindToLifecycle(owner: LifecycleOwner, useCase: ImageAnalysis, executor: Executor, analyzer: ImageAnalysis.Analyzer) {
        // ML Kit starts with the app on a phone; its input images need it.
        MlKitContext.initializeIfNeeded(application)
        val handler = Handler(Looper.getMainLooper())
        handler.post(object : Runnable {
            override fun run() {
                val state = owner.lifecycle.currentState
                if (state == Lifecycle.State.DESTROYED) return
                val card = cardInFront
                if (state.isAtLeast(Lifecycle.State.STARTED) && card != null) {
                    val frame = Frame(card)
                    executor.execute { analyzer.analyze(frame) }
                }
                handler.postDelayed(this, FRAME_INTERVAL_MS)
            }
        })
    }

    /** A camera frame (YUV, 640x480) of the card whose printed lines are [card]. */
    private class Frame(val card: String) : ImageProxy, ImageInfo {
        private val image = CardImage(card)
        private var crop = Rect(0, 0, WIDTH, HEIGHT)
        override fun close() = Unit
        override fun getCropRect() = crop
        override fun setCropRect(rect: Rect?) { crop = rect ?: Rect(0, 0, WIDTH, HEIGHT) }
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getHeight() = HEIGHT
        override fun getWidth() = WIDTH
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = image.planes.map { plane ->
            object : ImageProxy.PlaneProxy {
                override fun getRowStride() = plane.rowStride
                override fun getPixelStride() = plane.pixelStride
                override fun getBuffer(): ByteBuffer = plane.buffer
            }
        }.toTypedArray()
        override fun getImageInfo(): ImageInfo = this
        override fun getImage(): Image = image
        override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
        override fun getTimestamp() = 0L
        override fun getRotationDegrees() = 0
        override fun populateExifData(exifBuilder: ExifData.Builder) = Unit
    }

    private class CardImage(val card: String) : Image() {
        private val planes = arrayOf(CardPlane(WIDTH, 1, WIDTH * HEIGHT), CardPlane(WIDTH, 2, WIDTH * HEIGHT / 2), CardPlane(WIDTH, 2, WIDTH * HEIGHT / 2))
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getWidth() = WIDTH
        override fun getHeight() = HEIGHT
        override fun getTimestamp() = 0L
        override fun getPlanes(): Array<Plane> = arrayOf(*planes)
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun close() = Unit
    }

    private class CardPlane(private val rowStride: Int, private val pixelStride: Int, size: Int) : Image.Plane() {
        private val buffer = ByteBuffer.allocateDirect(size)
        override fun getRowStride() = rowStride
        override fun getPixelStride() = pixelStride
        override fun getBuffer(): ByteBuffer = buffer
    }

    /** The recognition of a frame, answered at once; a frame that is no card reads as nothing. */
    private abstract class Reader<T>(private val type: Int) : Detector<T> {
        abstract fun read(card: String?): T
        fun read(image: InputImage): Task<T> = Tasks.forResult(read((image.mediaImage as? CardImage)?.card))
        override fun process(bitmap: Bitmap, rotation: Int): Task<T> = Tasks.forResult(read(null))
        override fun process(image: Image, rotation: Int): Task<T> = Tasks.forResult(read((image as? CardImage)?.card))
        override fun process(image: Image, rotation: Int, matrix: Matrix): Task<T> = process(image, rotation)
        override fun process(buffer: ByteBuffer, width: Int, height: Int, rotation: Int, format: Int): Task<T> = Tasks.forResult(read(null))
        override fun getDetectorType() = type
        override fun close() = Unit
    }

    /** Reads each printed line of the card as a line of one text block. */
    private class TextReader : Reader<Text>(Detector.TYPE_TEXT_RECOGNITION), TextRecognizer {
        override fun read(card: String?): Text {
            val lines = card.orEmpty().lines().map { it.trim() }.filter { it.isNotEmpty() }
            val rect = Rect(0, 0, WIDTH, HEIGHT)
            val textLines = lines.map { Text.Line(it, rect, emptyList<Any>(), "de", null, emptyList<Any>(), 0f, 1f) }
            val blocks = if (lines.isEmpty()) emptyList() else listOf(Text.TextBlock(lines.joinToString("\n"), rect, emptyList<Any>(), "de", null, textLines))
            return Text(lines.joinToString("\n"), blocks)
        }
        override fun process(image: InputImage): Task<Text> = read(image)
        override fun process(image: MlImage): Task<Text> = Tasks.forResult(read(null))
        override fun getOptionalFeatures(): Array<Feature> = emptyArray()
        override fun close() = Unit
    }

    private class BarcodeReader : Reader<List<Barcode>>(Detector.TYPE_BARCODE_SCANNING), BarcodeScanner {
        override fun read(card: String?): List<Barcode> = emptyList()
        override fun process(image: InputImage): Task<List<Barcode>> = read(image)
        override fun process(image: MlImage): Task<List<Barcode>> = Tasks.forResult(read(null))
        override fun getOptionalFeatures(): Array<Feature> = emptyArray()
        override fun close() = Unit
    }

    companion object {
        private const val WIDTH = 640
        private const val HEIGHT = 480
        private const val FRAME_INTERVAL_MS = 200L

        /** The printed lines of the card held before the camera (null: nothing). */
        @JvmStatic
        @Volatile
        var cardInFront: String? = null
    }
}
