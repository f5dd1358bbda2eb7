/*
 * Fills a capture-request builder from a use case's configuration. It starts from the use case's
 * default capture config when there is one, or else from an empty config. Explicit template and
 * callback options then override those values, and the camera implementation options are attached
 * last.
 */
package obfuscated;

import android.hardware.camera2.CameraCaptureSession;

import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.k;

import java.util.List;

public class CaptureConfigApplier implements k.b {
    public static final CaptureConfigApplier INSTANCE = new CaptureConfigApplier();

    @Override
    public void a(androidx.camera.core.impl.B<?> useCaseConfig, k.a builder) {
        k captureConfig = useCaseConfig.G();
        Config implOptions = androidx.camera.core.impl.u.I;
        androidx.camera.core.impl.c option = k.i;
        k emptyConfig = (new k.a()).d();
        int templateType = emptyConfig.c;
        // Without a default capture config, the builder keeps the empty config's template type and
        // the base implementation options, and nothing is passed to builder.a.
        if (captureConfig != null) {
            builder.a((List) captureConfig.e);
            templateType = captureConfig.c;
            implOptions = captureConfig.b;
        }

        builder.b = androidx.camera.core.impl.t.R(implOptions);
        Object templateOption = CameraOptions.TEMPLATE_TYPE;
        Integer defaultTemplate = templateType;
        // An explicit template option wins; otherwise the template type chosen above is used.
        builder.c = (Integer) useCaseConfig.e(CameraOptions.TEMPLATE_TYPE, defaultTemplate);
        NoOpCaptureCallback defaultCallback = new NoOpCaptureCallback();
        // A missing callback option falls back to a callback that does nothing, and whichever
        // callback results is wrapped before being added.
        CameraCaptureSession.CaptureCallback callback = useCaseConfig.e(CameraOptions.SESSION_CAPTURE_CALLBACK, defaultCallback);
        builder.b(new CaptureCallbackWrapper(callback));
        builder.c(CameraImplConfig.Builder.from(useCaseConfig).build());
    }
}
