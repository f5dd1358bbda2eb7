/*
 * Runnable that packs several unrelated deferred jobs into one class; the kind chosen at
 * construction selects the job, and target and argument are cast to that job's types. The jobs
 * forward a capture-session close, register a listener, hand an effects operation to its
 * controller, resolve a wallet link over HTTP, and bind the camera preview and analysis to a
 * screen's lifecycle. Any throwable, checked ones included, leaves run unchanged.
 */
package obfuscated;

import android.hardware.camera2.CameraCaptureSession;
import android.net.Uri;
import android.os.Trace;

import androidx.camera.core.CameraX;
import androidx.camera.core.UseCase;
import androidx.fragment.app.DefaultSpecialEffectsController;
import androidx.fragment.app.SpecialEffectsController;

import com.urbanairship.UALog;
import com.urbanairship.UAirship;
import com.urbanairship.actions.WalletLoadingActivity;
import com.urbanairship.http.RequestException;

import de.talvovio.meincongstar.features.activatesim.scan.ScanPrepaidActivationCardScreen;

import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.Future;

import kotlin.collections.EmptyList;

public final class MultiTaskRunnable implements Runnable {
    /**
     * Selects the job: 0 to 4 pick the specific cases, and any other value falls through to the
     * camera-binding job.
     */
    public final int kind;
    /**
     * Receiver of the job; its runtime type must match the kind, or run fails with a
     * ClassCastException.
     */
    public final Object target;
    public final Object argument;

    public MultiTaskRunnable(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        try {
            Object target = this.target;
            Object argument = this.argument;
            int kind = this.kind;
            switch (kind) {
                // Forwards the session-closed event to the wrapped callback.
                case 0:
                    SessionCallbacks.Forwarder forwarder = (SessionCallbacks.Forwarder) target;
                    CameraCaptureSession session = (CameraCaptureSession) argument;
                    forwarder.callback.onClosed(session);
                    return;
                case 1:
                    ImageConsumerHolder holder = (ImageConsumerHolder) target;
                    androidx.camera.core.j image = (androidx.camera.core.j) argument;
                    Objects.requireNonNull(holder.getConsumer());
                    Objects.requireNonNull(image);
                    return;
                // Appends the listener directly to the registry's collection, with no null check.
                case 2:
                    ListenerRegistry registry = (ListenerRegistry) target;
                    ListenerRegistry.Listener listener = (ListenerRegistry.Listener) argument;
                    registry.listeners.add(listener);
                    return;
                // Checks that both values are non-null before handing the operation to the
                // controller.
                case 3:
                    DefaultSpecialEffectsController controller = (DefaultSpecialEffectsController) target;
                    SpecialEffectsController.Operation operation = (SpecialEffectsController.Operation) argument;
                    int controllerState = DefaultSpecialEffectsController.h;
                    NullChecks.checkParameter(controller, "this$0");
                    NullChecks.checkParameter(operation, "$operation");
                    controller.b(operation);
                    return;
                // Fetches the link with a GET request and posts the outcome to the activity's
                // observable result, so observers learn of it through the post and not through a
                // return value.
                case 4:
                    WalletLoadingActivity activity = (WalletLoadingActivity) target;
                    Uri uri = (Uri) argument;
                    ObservableData<WalletLoadingActivity.a> result = activity.q;

                    try {
                        UALog.d("Runner starting");
                        RequestSession requestSession = UAirship.g().o.b;
                        HttpRequest request = new HttpRequest(uri, "GET", null, null, kotlin.collections.e.d(), false);
                        ResponseParsers parser = new ResponseParsers(4);
                        Object body = ((com.urbanairship.http.a) requestSession).b(request, parser).b;
                        // The response body is treated as the link string; a null body posts a
                        // result with neither a link nor an error.
                        if (body != null) {
                            Uri walletUri = Uri.parse((String) body);
                            result.post(new WalletLoadingActivity.a(walletUri, null));
                        } else {
                            UALog.w("No result found for Wallet URL, finishing action.");
                            result.post(new WalletLoadingActivity.a(null, null));
                        }
                    } catch (RequestException exception) {
                        // A request failure posts the exception as the result instead of
                        // propagating it, so run returns normally.
                        result.post(new WalletLoadingActivity.a(null, exception));
                    }

                    return;
                // Any kind other than 0 to 4 runs the camera setup: pick a camera by lens facing,
                // build a preview, unbind everything, then bind preview and analysis to the
                // screen's lifecycle and route the preview to the view.
                default:
                    Future future = (ObservableFuture) target;
                    ScanPrepaidActivationCardScreen screen = (ScanPrepaidActivationCardScreen) argument;
                    int stable = ScanPrepaidActivationCardScreen.stable;
                    NullChecks.checkParameter(future, "$cameraProviderFuture");
                    NullChecks.checkParameter(screen, "this$0");
                    LensSelector.Builder selectorBuilder = new LensSelector.Builder();
                    selectorBuilder.requireLensFacing(1);
                    LensSelector selector = new LensSelector(selectorBuilder.filters);
                    // Blocks until the provider future completes; its checked exceptions reach the
                    // outer catch and are rethrown unchanged.
                    androidx.camera.lifecycle.a provider = (androidx.camera.lifecycle.a) future.get();
                    androidx.camera.core.l.a previewBuilder = new androidx.camera.core.l.a();
                    androidx.camera.core.impl.v previewConfig = new androidx.camera.core.impl.v(androidx.camera.core.impl.u.P(previewBuilder.a));
                    androidx.camera.core.impl.r.z(previewConfig);
                    androidx.camera.core.l preview = new androidx.camera.core.l(previewConfig);
                    preview.q_2 = androidx.camera.core.l.x_2;
                    // Unbinding all use cases first clears any earlier binding; the trace section
                    // is closed in finally, so it ends even if unbinding throws.
                    Trace.beginSection(TraceTags.truncate("CX:unbindAll"));
                    try {
                        // Must run on the main thread, and the check comes before any provider
                        // state is touched.
                        ThreadChecks.checkMainThread();
                        androidx.camera.lifecycle.a.d(provider, 0);
                        provider.e.i();
                        UnitValue unit = UnitValue.INSTANCE;
                    } finally {
                        Trace.endSection();
                    }
                    LifecycleHost lifecycleHost = screen.z();
                    UseCase[] useCases = {preview, screen.analysisUseCase};
                    Trace.beginSection(TraceTags.truncate("CX:bindToLifecycle"));
                    try {
                        CameraX cameraX = provider.f;
                        // With no CameraX instance the state checks are skipped; an instance whose
                        // coordination is missing, or which reports operating mode 2, stops
                        // binding with the exceptions below.
                        if (cameraX != null) {
                            CameraCoordination coordination = cameraX.f;
                            if (coordination == null) {
                                throw new IllegalStateException("CameraX not initialized yet.");
                            }
                            if (coordination.getState().operatingMode == 2) {
                                throw new UnsupportedOperationException("bindToLifecycle for single camera is not supported in concurrent camera mode, call unbindAll() first");
                            }
                        }
                        androidx.camera.lifecycle.a.d(provider, 1);
                        CameraLayoutSettings layoutSettings = CameraLayoutSettings.DEFAULT;
                        NullChecks.checkExpression(layoutSettings, "DEFAULT");
                        // Binds exactly the two use cases, preview and analysis, using default
                        // layout settings and an empty list for the remaining argument.
                        provider.e(lifecycleHost, selector, layoutSettings, layoutSettings, EmptyList.INSTANCE, Arrays.copyOf(useCases, 2));
                    } finally {
                        Trace.endSection();
                    }
                    ScanScreenBinding binding = screen.binding;
                    // The view binding must be set up before this job runs; otherwise an
                    // uninitialised-property error is thrown after the camera has already been
                    // bound.
                    if (binding == null) {
                        NullChecks.throwUninitialized("binding");
                        throw null;
                    }
                    // The surface provider is attached only after the use cases are bound.
                    preview.D(binding.previewView.getSurfaceProvider());
                    return;
            }
        } catch (Throwable thrown) {
            // Rethrows any failure, checked or not, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from Future.get()) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
