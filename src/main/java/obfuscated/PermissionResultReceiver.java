/*
 * Turns a permission result delivered through ResultReceiver into a PermissionRequestResult handed
 * to consumer. Only resultCode -1 reads the bundle: a PERMISSION_STATUS of GRANTED gives a granted
 * result, any other status a denial carrying the SILENTLY_DENIED flag, and every other result code
 * a plain denial.
 */
package obfuscated;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.urbanairship.permission.PermissionStatus;
import com.urbanairship.permission.PermissionsActivity;
import com.urbanairship.permission.PermissionsManagerKt$requestPermissionFlow$1$a;

public final class PermissionResultReceiver extends ResultReceiver {

    public final DelegatingConsumer consumer;

    public PermissionResultReceiver(Handler handler, PermissionsManagerKt$requestPermissionFlow$1$a callback) {
        super(handler);
        this.consumer = callback;
    }

    @Override
    public final void onReceiveResult(int resultCode, Bundle bundle) {
        // Forces class initialization.
        int classInit = PermissionsActivity.s;
        PermissionStatus status = PermissionStatus.DENIED;
        DelegatingConsumer delegatingConsumer = this.consumer;
        if (resultCode == -1) {
            // bundle must be non-null, with PERMISSION_STATUS naming a PermissionStatus constant:
            // a missing string makes valueOf throw NullPointerException, and an unknown name
            // throws IllegalArgumentException.
            if (PermissionStatus.valueOf(bundle.getString("PERMISSION_STATUS")) == PermissionStatus.GRANTED) {
                delegatingConsumer.accept(PermissionRequestResult.granted());
            } else {
                delegatingConsumer.accept(new PermissionRequestResult(status, bundle.getBoolean("SILENTLY_DENIED", false)));
            }
        } else {
            delegatingConsumer.accept(new PermissionRequestResult(status, false));
        }
    }
}
