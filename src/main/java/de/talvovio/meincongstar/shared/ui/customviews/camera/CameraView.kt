/*
 * Hosts a camera preview inside a FrameLayout and exposes camera settings as properties that
 * forward to a CameraController chosen at construction: Camera1Controller below Lollipop,
 * Camera2Controller otherwise. Dependencies are injected first in the constructor, and a
 * CallbackDispatcher then relays controller events to the registered CameraListeners. A
 * DeviceOrientationDetector runs while the view is attached and pushes sensor and display
 * orientation into the controller. Once the camera is open, onMeasure sizes the view to the aspect
 * ratio and sizes the preview child to cover it. Settings round-trip through SavedState, which
 * recreateCamera also uses when it falls back to Camera1Controller.
 */
package de.talvovio.meincongstar.shared.ui.customviews.camera

import android.content.Context
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import de.talvovio.meincongstar.shared.util.ViewInjector
import javax.inject.Inject

class CameraView : FrameLayout {

    @Inject
    lateinit var deviceOrientationDetector: DeviceOrientationDetector

    @Inject
    lateinit var camera1Facade: Camera1Facade

    @Inject
    lateinit var imageReaderFactory: ImageReaderFactory

    /**
     * recreateCamera reassigns this when the current controller fails to start, so read it each
     * time rather than keeping a reference to an earlier instance.
     */
    internal var camera: CameraController

    private var enforceAspectRatio = false
    private val callbacks: CallbackDispatcher

    val view: View
        get() = camera.view

    private val isCameraReady: Boolean
        get() = camera.isCameraOpened()

    var facing: Int
        get() = camera.facing
        set(value) {
            this.camera.setFacing(value)
        }

    var cameraId: String?
        get() = camera.getCameraId()
        set(value) {
            // A null id is ignored, so restoring a state that saved no id leaves the controller's
            // current id in place.
            if (value != null) {
                this.camera.setCameraId(value);
            }
        }

    /**
     * Falls back to CameraDefaults.defaultAspectRatio when the controller reports none. The setter
     * requests a layout only when setAspectRatio returns true, because onMeasure derives both the
     * view size and the preview size from this value.
     */
    var aspectRatio: AspectRatio
        get() = camera.getAspectRatio() ?: CameraDefaults.defaultAspectRatio
        set(value) {
            if (this.camera.setAspectRatio(value)) {
                requestLayout()
            }
        }

    var autoFocus: Boolean
        get() = camera.autoFocus
        set(value) {
            this.camera.setAutoFocus(value)
        }

    val sensorOrientation: Int
        get() = camera.getSensorOrientation()

    val deviceOrientation: Int
        get() = deviceOrientationDetector.currentOrientation().getDeviceOrientation()

    val displayRotation: Int
        get() = deviceOrientationDetector.currentOrientation().getDisplayRotation()

    var flash: Int
        get() = camera.flash
        set(value) {
            camera.setFlash(value)
        }

    private var exposureCompensation: Float
        get() = camera.exposureCompensation
        set(value) {
            camera.setExposureCompensation(value)
        }

    var focusDepth: Float
        get() = camera.focusDepth
        set(value) {
            camera.setFocusDepth(value)
        }

    var zoom: Float
        get() = camera.getZoom()
        set(value) {
            camera.setZoom(value)
        }

    /**
     * Sets the white balance.
     *
     * @param whiteBalance The white balance to set.
     */
    var whiteBalance: Int
        get() = camera.whiteBalance
        set(value) {
            this.camera.setWhiteBalance(value)
        }

    var scanning: Boolean
        get() = camera.scanning
        set(value) {
            camera.setScanning(value)
        }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        // Injection must run first, because the lateinit fields it fills are read a few lines
        // below, and reading one before it is set throws.
        ViewInjector.inject(this)
        this.enforceAspectRatio = true
        callbacks = CallbackDispatcher()
        val preview = createPreview(context)
        camera = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Camera1Controller(callbacks, preview, camera1Facade)
        } else {
            Camera2Controller(callbacks, preview, context, imageReaderFactory)
        }
        // Each orientation update is forwarded to whichever controller camera holds at that
        // moment, because the lambda reads the property instead of capturing one instance.
        deviceOrientationDetector.setListener { sensorOrientation, displayOrientation ->
            camera.setDisplayOrientation(displayOrientation)
            camera.setSensorOrientation(sensorOrientation)
        }
    }

    private fun createPreview(context: Context): PreviewSurface {
        return PreviewSurface(context, this)
    }

    /**
     * Add a new callback.
     *
     * @param callback The [CameraListener] to add.
     * @see .removeCallback
     */
    fun addCallback(callback: CameraListener) {
        callbacks.addListener(callback)
    }

    /**
     * Remove a callback.
     *
     * @param callback The [CameraListener] to remove.
     * @see .addCallback
     */
    fun removeCallback(callback: CameraListener) {
        callbacks.removeListener(callback)
    }

    /**
     * When start returns false, the current controller is replaced by a Camera1Controller with a
     * fresh preview, and its preview view is removed first so only the new one stays in the
     * layout.
     */
    fun recreateCamera() {
        if (!camera.start()) {
            removeView(camera.getView())
            // The state is saved from the old controller before the swap. onRestoreInstanceState
            // then applies each value through the setters, which by then reach the new controller.
            val savedState = onSaveInstanceState()
            this.camera = Camera1Controller(
                callbacks,
                createPreview(context),
                camera1Facade
            )
            onRestoreInstanceState(savedState)
            camera.start()
        }
    }

    fun stop() {
        camera.stop()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            // The detector runs only between attach and detach, and never in the layout editor
            // preview.
            deviceOrientationDetector.start(ViewCompat.getDisplay(this)!!)
        }
    }

    override fun onDetachedFromWindow() {
        if (!isInEditMode) {
            deviceOrientationDetector.stop()
        }
        super.onDetachedFromWindow()
    }

    /**
     * Sizes the view first and the preview child second. The child step runs on every pass that
     * does not return early for edit mode or an unopened camera.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (isInEditMode) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        if (enforceAspectRatio) {
            if (!isCameraReady) {
                // Camera not opened yet: measure normally and lay out again once it is ready.
                callbacks.markLayoutDirty()
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                return
            }
            val widthMode = MeasureSpec.getMode(widthMeasureSpec)
            val heightMode = MeasureSpec.getMode(heightMeasureSpec)
            // Only one side is fixed here. The other side is derived from the ratio and, under
            // AT_MOST, capped at the offered size. For example, an exact width of 900 at 16:9
            // (value 16/9) gives a height of 1600, or the cap if that is smaller.
            if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
                val ratio = aspectRatio
                val height = (MeasureSpec.getSize(widthMeasureSpec) * ratio.value).toInt()
                val finalHeight = if (heightMode == MeasureSpec.AT_MOST) Math.min(
                    height,
                    MeasureSpec.getSize(heightMeasureSpec)
                ) else height
                super.onMeasure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY)
                )
            } else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
                val ratio = aspectRatio
                // Width is height times y/x. Height 1440 at 4:3 gives 1080.
                val width = (MeasureSpec.getSize(heightMeasureSpec) / ratio.value).toInt()
                val finalWidth = if (widthMode == MeasureSpec.AT_MOST) Math.min(
                    width,
                    MeasureSpec.getSize(widthMeasureSpec)
                ) else width
                super.onMeasure(
                    MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY),
                    heightMeasureSpec
                )
            } else {
                // When both sides are fixed, or neither is, the parent's constraints are used
                // unchanged.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

        // Measure the preview view
        val width = measuredWidth
        val height = measuredHeight
        var ratio = aspectRatio
        // When the detector reports a sensor orientation of 0 or 180, the ratio is flipped, so 4:3
        // is used as 3:4.
        if (deviceOrientationDetector.getSensorOrientation() % 180 == 0) {
            ratio = ratio.inverse()
        }
        // The preview is sized to cover the whole view and overflows on one axis. For a 1080x1920
        // view at 3:4, 1080*4/3 = 1440 is not above 1920, so the else branch gives a preview
        // 1920*3/4 = 1440 wide and 1920 high.
        if (height < width * ratio.y / ratio.x) {
            camera.getView().measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(
                    width * ratio.y / ratio.x,
                    MeasureSpec.EXACTLY
                )
            )
        } else {
            camera.getView().measure(
                MeasureSpec.makeMeasureSpec(
                    height * ratio.x / ratio.y,
                    MeasureSpec.EXACTLY
                ), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        // Values go through the property setters, so each one reaches the current controller, and
        // an aspect ratio change can request a layout.
        super.onRestoreInstanceState(state.superState)
        facing = state.facing
        cameraId = state.cameraId
        aspectRatio = state.aspectRatio
        autoFocus = state.autoFocus
        flash = state.flash
        exposureCompensation = state.exposureCompensation
        focusDepth = state.focusDepth
        zoom = state.zoom
        whiteBalance = state.whiteBalance
        this.scanning = state.scanning
    }

    /**
     * Reads every setting back from the controller through the property getters. recreateCamera
     * relies on this to carry settings across a controller swap.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val state = SavedState(super.onSaveInstanceState())
        state.facing = facing
        state.cameraId = cameraId
        state.aspectRatio = aspectRatio
        state.autoFocus = autoFocus
        state.flash = flash
        state.exposureCompensation = exposureCompensation
        state.focusDepth = focusDepth
        state.zoom = zoom
        state.whiteBalance = whiteBalance
        state.scanning = this.scanning
        return state
    }


    private class SavedState : BaseSavedState {
        var facing: Int = 0

        var cameraId: String? = null

        var aspectRatio: AspectRatio =
            CameraDefaults.defaultAspectRatio

        var autoFocus: Boolean = false

        var flash: Int = 0

        var exposureCompensation: Float = 0f

        var focusDepth: Float = 0f

        var zoom: Float = 0f

        var whiteBalance: Int = 0

        var scanning: Boolean = false

        /**
         * Fields are read in exactly the order writeToParcel writes them. Booleans travel as a
         * byte, 1 for true and 0 otherwise.
         */
        constructor(source: Parcel, loader: ClassLoader) : super(source) {
            facing = source.readInt()
            cameraId = source.readString()
            // The given loader is used to locate the AspectRatio class when it is unparcelled.
            aspectRatio = source.readParcelable<Parcelable>(loader) as AspectRatio
            autoFocus = source.readByte().toInt() != 0
            flash = source.readInt()
            exposureCompensation = source.readFloat()
            focusDepth = source.readFloat()
            zoom = source.readFloat()
            whiteBalance = source.readInt()
            scanning = source.readByte().toInt() != 0
        }

        constructor(superState: Parcelable?) : super(superState)

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(facing)
            out.writeString(cameraId)
            out.writeParcelable(aspectRatio, 0)
            out.writeByte((if (autoFocus) 1 else 0).toByte())
            out.writeInt(flash)
            out.writeFloat(exposureCompensation)
            out.writeFloat(focusDepth)
            out.writeFloat(zoom)
            out.writeInt(whiteBalance)
            out.writeByte((if (this.scanning) 1 else 0).toByte())
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState?> =
                object : ClassLoaderCreator<SavedState?> {
                    override fun createFromParcel(
                        source: Parcel,
                        loader: ClassLoader
                    ): SavedState {
                        return SavedState(source, loader)
                    }

                    override fun createFromParcel(source: Parcel): SavedState {
                        // When no loader is supplied, CameraView's own class loader is used, so
                        // the nested AspectRatio can still be read.
                        return SavedState(source, CameraView::class.java.classLoader as ClassLoader)
                    }

                    override fun newArray(size: Int) = arrayOfNulls<SavedState?>(size)
                }
        }
    }

    // Callbacks
    abstract class CameraListener {
        /**
         * Called when camera is opened.
         *
         * @param cameraView The associated [CameraView].
         */
        open fun onCameraOpened(cameraView: CameraView) {}

        /**
         * Called when camera is closed.
         *
         * @param cameraView The associated [CameraView].
         */
        open fun onCameraClosed(cameraView: CameraView) {}

        /**
         * Called when a frame is ready for preview.
         *
         * @param cameraView The associated [CameraView].
         * @param data The frame data.
         * @param width The preview width pixel size
         * @param height The preview height pixel size
         */
        open fun onPreviewFrame(cameraView: CameraView, data: ByteArray, width: Int, height: Int) {}

        /**
         * Called when camera setup has completed.
         *
         * @param cameraView The associated [CameraView].
         */
        open fun onCameraReady(cameraView: CameraView) {}
    }

    /**
     * Passes each controller event to every listener in the order they were added. A listener
     * added twice receives each event twice, and removeListener drops one occurrence.
     */
    private inner class CallbackDispatcher : CameraController.CameraEventListener {
        private val listeners = ArrayList<CameraListener>()
        /**
         * onMeasure sets this when it had to measure before the camera was open. The next
         * onCameraReady clears it and turns it into one requestLayout.
         */
        private var layoutDirty = false
        override fun onCameraOpened() {
            for (listener in listeners) {
                listener.onCameraOpened(this@CameraView)
            }
        }

        override fun onCameraClosed() {
            for (listener in listeners) {
                listener.onCameraClosed(this@CameraView)
            }
        }

        override fun onPreviewFrame(data: ByteArray, width: Int, height: Int) {
            for (listener in listeners) {
                listener.onPreviewFrame(this@CameraView, data, width, height)
            }
        }

        override fun onCameraReady() {
            // The layout is redone before listeners hear that the camera is ready, so the
            // aspect-ratio sizing in onMeasure now applies.
            if (layoutDirty) {
                layoutDirty = false
                requestLayout()
            }
            for (listener in listeners) {
                listener.onCameraReady(this@CameraView)
            }
        }

        fun addListener(callback: CameraListener) {
            listeners.add(callback)
        }

        fun removeListener(callback: CameraListener) {
            listeners.remove(callback)
        }

        fun markLayoutDirty() {
            this.layoutDirty = true
        }
    }
}
