/*
 * Binder interface with one callback for a successful Status and one for a failed Status.
 */
package obfuscated;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;

public interface StatusCallback extends IInterface {
    void onFailure(Status status);
    void onSuccess(Status status);
}
