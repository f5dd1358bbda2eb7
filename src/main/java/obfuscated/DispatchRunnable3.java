/*
 * One Runnable type that performs one of eight deferred actions, chosen by kind. Each action casts
 * target and argument to the types it needs, so a mismatched pairing fails with ClassCastException
 * only when run executes. The actions are: camera session readiness, surface-request completion,
 * image processing with results posted to the main thread, result delivery guarded by an active
 * flag, and output surface registration. The rest are fragment transition completion,
 * foreground-info forwarding for work, and loading in-app media into a WebView.
 */
package obfuscated;

import android.hardware.camera2.CameraCaptureSession;
import android.util.Log;
import android.view.Surface;
import android.webkit.WebView;

import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.SurfaceRequest;
import androidx.fragment.app.DefaultSpecialEffectsController;
import androidx.fragment.app.SpecialEffectsController;
import androidx.work.impl.utils.futures.AbstractFuture;

import com.urbanairship.iam.info.InAppMessageMediaInfo;
import com.urbanairship.iam.view.MediaView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Locale;

public final class DispatchRunnable3 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * kind selects the case in run. Values from 7 upward, and negatives, all reach the default
     * WebView case.
     */
    public DispatchRunnable3(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Forwards the given capture session to the adapter's wrapped callback as ready.
            case 0:
                SessionStateCallbacks.Adapter sessionCallback = (SessionStateCallbacks.Adapter) this.target;
                CameraCaptureSession cameraCaptureSession = (CameraCaptureSession) this.argument;
                sessionCallback.callback.onReady(cameraCaptureSession);
                return;
            case 1:
                SurfaceRequest.d requestCancellationFuture = (SurfaceRequest.d) this.target;
                SurfaceRequest.c request = (SurfaceRequest.c) this.argument;
                int surfaceRequestFlag = SurfaceRequest.o;
                requestCancellationFuture.a(request);
                return;
            case 2:
                ImageProcessingPipeline pipeline = (ImageProcessingPipeline) this.target;
                ImageProcessingPipeline.Request imageCaptureRequest = (ImageProcessingPipeline.Request) this.argument;
                // These getClass calls throw NullPointerException at once if pipeline or the
                // callback is null.
                pipeline.getClass();
                CaptureCallback captureCallback = imageCaptureRequest.getCallback();
                try {
                    // Keeps the checked exception catch below reachable for the compiler.
                    if (false) {
                        throw (ImageCaptureException) null;
                    }
                    imageCaptureRequest.getCallback().getClass();
                    // Processing runs on the calling thread. Only the image or the error is handed
                    // to the main thread executor, where the callback is invoked.
                    androidx.camera.core.j image = pipeline.process(imageCaptureRequest);
                    CameraExecutors.mainThreadExecutor().execute(new DispatchRunnable4(captureCallback, 3, image));
                } catch (ImageCaptureException e4) {
                    CameraExecutors.mainThreadExecutor().execute(new ErrorDispatchRunnable(captureCallback, 1, e4));
                } catch (OutOfMemoryError e3) {
                    ImageCaptureException lowMemoryError = new ImageCaptureException(0, "Processing failed due to low memory.", e3);
                    CameraExecutors.mainThreadExecutor().execute(new ErrorDispatchRunnable(captureCallback, 1, lowMemoryError));
                } catch (RuntimeException e2) {
                    ImageCaptureException processingError = new ImageCaptureException(0, "Processing failed.", e2);
                    CameraExecutors.mainThreadExecutor().execute(new ErrorDispatchRunnable(captureCallback, 1, processingError));
                }
                return;
            case 3:
                ResultDelivery.PendingCallback pending = (ResultDelivery.PendingCallback) this.target;
                ResultDelivery.Outcome outcome = (ResultDelivery.Outcome) this.argument;
                // The outcome is delivered only while the pending callback's active flag is true.
                // Once the flag is cleared, the outcome is dropped without notice.
                if (pending.active.get()) {
                    Throwable error = outcome.error;
                    // A null error means success, and outcome.value goes to onSuccess; a non-null
                    // error goes to onError.
                    boolean isSuccess = error == null;
                    Results.Callback callback = pending.callback;
                    if (isSuccess) {
                        if (error != null) {
                            throw new IllegalStateException("Result contains an error. Does not contain a value.");
                        }
                        callback.onSuccess(outcome.value);
                    } else {
                        error.getClass();
                        callback.onError(error);
                    }
                }
                return;
            case 4:
                SurfaceEffectNode node = (SurfaceEffectNode) this.target;
                ProcessorSurfaceOutput session = (ProcessorSurfaceOutput) this.argument;
                // Gets a surface from the output, passing the node's executor and a
                // SurfaceCloseListener. The surface is then registered with the renderer and
                // stored in outputSurfaces under its output.
                Surface surface = session.getSurface(node.executor, new SurfaceCloseListener(node, session));
                node.renderer.registerOutputSurface(surface);
                node.outputSurfaces.put(session, surface);
                return;
            case 5:
                SpecialEffectsController.Operation operation = (SpecialEffectsController.Operation) this.target;
                DefaultSpecialEffectsController.TransitionEffect transitionEffect = (DefaultSpecialEffectsController.TransitionEffect) this.argument;
                Intrinsics.f(operation, "$operation");
                Intrinsics.f(transitionEffect, "this$0");
                // The transition is logged only when FragmentManager logging is enabled at verbose
                // level (2).
                if (Log.isLoggable("FragmentManager", 2)) {
                    Log.v("FragmentManager", "Transition for operation " + operation + " has completed");
                }
                operation.c(transitionEffect);
                return;
            case 6:
                ForegroundInfoRequest updateHelper = (ForegroundInfoRequest) this.target;
                androidx.work.impl.utils.futures.a result = (androidx.work.impl.utils.futures.a) this.argument;
                // If the helper future's state is not an AbstractFuture.b, the worker's
                // getForegroundInfoAsync result goes to result.m. Otherwise result is cancelled,
                // with interruption allowed.
                if (!(updateHelper.future.a_4 instanceof AbstractFuture.b)) {
                    result.m(updateHelper.worker.getForegroundInfoAsync());
                    return;
                } else {
                    result.cancel(true);
                    return;
                }
            default:
                Reference webViewWeakReference = (WeakReference) this.target;
                InAppMessageMediaInfo mediaInfo = (InAppMessageMediaInfo) this.argument;
                int mediaViewFlag = MediaView.c;
                Intrinsics.f(webViewWeakReference, "$webViewWeakReference");
                Intrinsics.f(mediaInfo, "$mediaInfo");
                // The WebView is held weakly and may already have been collected; in that case
                // nothing is loaded.
                WebView webView = (WebView) webViewWeakReference.get();
                if (webView != null) {
                    InAppMessageMediaInfo.MediaType mediaType = InAppMessageMediaInfo.MediaType.VIDEO;
                    InAppMessageMediaInfo.MediaType mediaType2 = mediaInfo.b;
                    String mediaUrl = mediaInfo.a_4;
                    // A video is wrapped in an inline HTML page with player controls. Any other
                    // media type loads its URL directly.
                    if (mediaType == mediaType2) {
                        PriceFormatter formatter = PriceFormatter.INSTANCE;
                        // Each %% yields a literal percent sign, so the video fills 100% of the
                        // height and width. Locale.ROOT keeps the formatting independent of the
                        // device locale.
                        String format = String.format(Locale.ROOT, "<body style=\"margin:0\"><video playsinline controls height=\"100%%\" width=\"100%%\" src=\"%s\"></video></body>", Arrays.copyOf(new Object[]{mediaUrl}, 1));
                        webView.loadData(format, "text/html", "UTF-8");
                        return;
                    }
                    webView.loadUrl(mediaUrl);
                    return;
                }
                return;
        }
    }
}
