/*
 * Turns CameraX frames into ML Kit input and runs barcode scanning, then text recognition, on each
 * frame it accepts. Frames with format code -100 are repacked by hand into an NV21 byte array,
 * JPEG frames are decoded and rotated into a bitmap, and YUV_420_888 frames are wrapped directly.
 * Two atomic flags control the flow: scanningComplete drops every frame once isScanDone has
 * returned true, and processingInProgress keeps at most one frame in flight. Subclasses receive
 * barcodes through onScanResults and recognised text through onScanError, then decide completion
 * in isScanDone; resetScan runs right after completion. textRecognizer and barcodeAnalyzerProvider
 * must be set before the first accepted frame, because both are dereferenced with !!.
 */
package de.talvovio.meincongstar.features.activatesim.scan

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.media.Image
import android.os.SystemClock
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.lifecycle.viewModelScope
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognizer
import de.talvovio.meincongstar.core.util.launchCatching
import kotlinx.coroutines.suspendCancellableCoroutine
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import obfuscated.AppLogger
import obfuscated.BaseViewModel

abstract class CameraScanningViewModel : BaseViewModel(), ImageAnalysis.Analyzer {

    /**
     * Holds the last isScanDone() result; while it is true, analyze closes incoming frames without
     * processing them.
     */
    val scanningComplete = AtomicBoolean()
    /**
     * Marks the single processing slot: it is claimed with getAndSet(true) and released in the
     * finally block after the frame is closed.
     */
    val processingInProgress = AtomicBoolean()
    /** Reads the card's text (number and PUK). */
    var textRecognizer: TextRecognizer? = null

    /** Reads the number's barcode. */
    var barcodeAnalyzerProvider: BarcodeScanner? = null

    /**
     * Receives the text recognised in a frame; it is called after onScanResults for the same
     * frame.
     */
    abstract fun onScanError(error: Text)

    /**
     * Receives the barcodes found in a frame, before text recognition starts on that frame.
     */
    abstract fun onScanResults(results: List<Barcode>)

    /**
     * Queried after both results of a frame are delivered; its answer is stored in
     * scanningComplete.
     */
    abstract fun isScanDone(): Boolean

    /**
     * Called right after the frame for which isScanDone returned true.
     */
    abstract fun resetScan()

    @SuppressLint("UnsafeOptInUsageError")
    override fun analyze(proxy: ImageProxy) {
        val inputImage: Image? = proxy.image
        if (inputImage != null) {
            val inputFrameMetadata: InputImage
            val bytesInFrame: Int
            // Builds NV21 by hand: the full Y plane, then V and U bytes interleaved at quarter
            // resolution; for 640x480 that is pixelCount 307200, uvSize 76800, yuvBytes 460800.
            if (inputImage.format == -100) {
                val w = inputImage.width
                val h = inputImage.height
                val pixelCount = w * h
                val uvSize = pixelCount / 4
                val yuvBytes = pixelCount + 2 * uvSize
                val yuvData = ByteArray(yuvBytes)
                val yPlane = inputImage.planes[0].buffer
                val uPlane = inputImage.planes[1].buffer
                val vPlane = inputImage.planes[2].buffer

                var bufferIndex = 0
                val yRowStride = inputImage.planes[0].rowStride
                // Without row padding the Y plane is copied in one bulk read; otherwise only the
                // first w bytes of each stride-long row are taken, e.g. w 640 and stride 704 read
                // 640 bytes at 0, 704, 1408 and so on.
                if (yRowStride == w) {
                    yPlane[yuvData, 0, pixelCount]
                    bufferIndex = pixelCount
                } else {
                    // Starting one stride below zero makes the first increment land on offset 0.
                    var yPosition = -yRowStride
                    while (bufferIndex < pixelCount) {
                        yPosition += yRowStride
                        yPlane.position(yPosition)
                        yPlane[yuvData, bufferIndex, w]
                        bufferIndex += w
                    }
                }

                val chromaRowStride = inputImage.planes[2].rowStride
                val chromaPixelStride = inputImage.planes[2].pixelStride
                var chromaCopied = false
                // We assume the U and V strides are identical.
                if (chromaPixelStride == 2 &&
                    chromaRowStride == w &&
                    uPlane[0] == vPlane[1]
                ) {
                    // Probe whether the V buffer shares memory with the U buffer by writing test values
                    val savedPixel = vPlane[1]
                    // Two different values are written because one matching read could be chance;
                    // only if U[0] follows both writes do the buffers share memory, and savedPixel
                    // is put back in either case.
                    vPlane.put(1, 0.toByte())
                    if (uPlane[0] == 0.toByte()) {
                        vPlane.put(1, (-1).toByte())
                        if (uPlane[0] == (-1).toByte()) {
                            vPlane.put(1, savedPixel)
                            // V and U are already interleaved as NV21 and there is no padding,
                            // so copy them in one go.
                            vPlane[yuvData, pixelCount, 1]
                            // One V byte plus 2*uvSize-1 bytes read through U fill the chroma area
                            // exactly, e.g. 1 + 153599 = 153600 for 640x480.
                            uPlane[yuvData, pixelCount + 1, 2 * uvSize - 1]
                            chromaCopied = true
                        }
                    }
                    if (!chromaCopied) {
                        vPlane.put(1, savedPixel)
                    }
                }
                // Fallback: for each chroma sample, V and then U are read at the same offset, row
                // * chromaRowStride + column * chromaPixelStride, which gives NV21 order; for
                // 640x480 that loops over 240 rows of 320 samples.
                if (!chromaCopied) {
                    val width = w / 2
                    var uvIndex = 0
                    for (height in 0 until h / 2) {
                        for (i in 0 until width) {
                            val vuPos = height * chromaRowStride + i * chromaPixelStride
                            yuvData[pixelCount + uvIndex++] = vPlane[vuPos]
                            yuvData[pixelCount + uvIndex++] = uPlane[vuPos]
                        }
                    }
                }

                val rotation: Int = proxy.imageInfo.rotationDegrees
                val time = SystemClock.elapsedRealtime()

                // The rotation is passed as metadata, so the NV21 pixels themselves stay
                // unrotated.
                inputFrameMetadata = InputImage.fromByteBuffer(
                    ByteBuffer.wrap(yuvData),
                    proxy.width,
                    proxy.height,
                    rotation,
                    InputImage.IMAGE_FORMAT_NV21
                )

                bytesInFrame = yuvBytes
            } else {
                // YUV or JPEG image
                val rotation: Int = proxy.imageInfo.rotationDegrees
                val time = SystemClock.elapsedRealtime()

                // Any other format makes analyze throw IllegalArgumentException before the frame
                // reaches the gating checks.
                require(inputImage.format == ImageFormat.JPEG || inputImage.format == ImageFormat.YUV_420_888) {
                    "Only JPEG and YUV_420_888 are supported now"
                }
                val planes: Array<Image.Plane> = inputImage.planes

                val buffer: Bitmap?
                var estimatedBytes = 0
                // The JPEG path decodes the one plane, rotates the bitmap by rotationDegrees, and
                // then passes rotation 0 to fromBitmap, because the pixels are already turned.
                if (inputImage.format == ImageFormat.JPEG) {
                    bytesInFrame = inputImage.planes[0].buffer.limit()
                    require(inputImage.format == ImageFormat.JPEG) { "Only JPEG is supported now" }
                    val jpegPlanes: Array<Image.Plane>? = inputImage.planes
                    if (jpegPlanes == null || jpegPlanes.size != 1) {
                        throw IllegalArgumentException("Unexpected image format, JPEG should have exactly 1 image plane")
                    }
                    val jpegBuffer = jpegPlanes[0].buffer
                    // Rewinding makes the whole compressed stream readable, whatever position the
                    // buffer was left at.
                    jpegBuffer.rewind()
                    val jpegBytes = ByteArray(jpegBuffer.remaining())
                    jpegBuffer.get(jpegBytes)
                    val decodedBitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.size)
                    buffer = Bitmap.createBitmap(
                        decodedBitmap, 0, 0,
                        decodedBitmap.width,
                        decodedBitmap.height,
                        Matrix().apply { postRotate(rotation.toFloat()) }, true
                    )
                    inputFrameMetadata = InputImage.fromBitmap(buffer, 0)
                } else {
                    // UV planes have size of 1/4 of pixelCount each (half width/height), but there are 2
                    // planes.
                    estimatedBytes = inputImage.planes[0].buffer.limit() * 3 / 2

                    // Each plane's buffer is rewound so that reads of the Image start at offset 0.
                    for (plane in planes) {
                        plane.buffer?.rewind()
                    }

                    inputFrameMetadata = InputImage.fromMediaImage(inputImage, rotation)
                    bytesInFrame = estimatedBytes
                }
            }


            if (scanningComplete.get()) {
                AppLogger.debug("Skipping frame: scanning complete")
                proxy.close()
            } else if (processingInProgress.getAndSet(true)) {
                AppLogger.debug("Skipping frame: image processing has not finished yet")
                proxy.close()
            } else {
                AppLogger.debug("Processing frame")
                viewModelScope.launchCatching(
                    block = {
                        try {
                            @Suppress("UNCHECKED_CAST")
                            val results = await(barcodeAnalyzerProvider!!.process(inputFrameMetadata)) as List<Barcode>
                            onScanResults(results)
                            onScanError(await(textRecognizer!!.process(inputFrameMetadata)) as Text)
                            scanningComplete.set(isScanDone())
                            // Once done, the values read most often are handed on.
                            if (scanningComplete.get()) resetScan()
                        } finally {
                            // The finally block closes the frame and then frees the slot even when
                            // a task fails or the coroutine is cancelled, so later frames are not
                            // locked out.
                            proxy.close()
                            processingInProgress.set(false)
                        }
                    },
                    errorHandler = { }
                )
            }
        }
    }

    /**
     * Suspends until [messages] reports a result or an error.
     */
    suspend fun await(messages: Task<*>): Any? {
        // Resumes the coroutine with the task's result on success, or throws the task's exception
        // on failure.
        return suspendCancellableCoroutine { continuation ->
            messages.addOnSuccessListener { result: Any? ->
                continuation.resume(result)
            }
            messages.addOnFailureListener { error: Exception ->
                continuation.resumeWithException(error)
            }
        }
    }

    companion object {
        /**
         * Returns the group only when the whole string matches (matches, not find), otherwise
         * null; for example, "(\\d+)-(\\d+)" on "12-34" with group 2 gives "34", while "x12-34"
         * gives null.
         */
        fun Pattern.matchGroup(s: String, groupIndex: Int): String? {
            return matcher(s).run {
                if (matches())
                    group(groupIndex)
                else
                    null
            }
        }
    }
}
