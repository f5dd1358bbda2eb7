/*
 * Creates the DefaultCameraBackend for a context, camera id and set of available camera ids,
 * rethrowing CameraUnavailableException from its constructor as InitializationException so callers
 * see one failure type.
 */
package obfuscated;

import android.content.Context;

import androidx.camera.core.CameraUnavailableException;
import androidx.camera.core.InitializationException;

import java.util.Set;

public final class CameraFactory implements CameraBackend.Provider {

    @Override
    public final DefaultCameraBackend create(Context context, Object cameraId, Set allAvailableCameraIds)
            throws InitializationException {
        try {
            return new DefaultCameraBackend(context, cameraId, allAvailableCameraIds);
        } catch (CameraUnavailableException e) {
            throw new InitializationException(e);
        }
    }
}
