/*
 * Implements five callback interfaces in one class, each method casting target to the type it
 * needs, so an instance only works through the interface matching its target and other methods
 * throw ClassCastException. resolvePath maps a URL to a path through the layout delegate's mapper,
 * and onCaptureSession forwards to CaptureSessionController. attachCompleter stores the completer,
 * onResult opens the SIM scan route once camera permission is held, and parse turns a successful
 * response into a contact result.
 */
package obfuscated;

import android.net.Uri;

import androidx.camera.camera2.internal.q;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.urbanairship.contacts.ContactApiClient;
import com.urbanairship.iam.adapter.layout.AirshipLayoutDisplayDelegate;
import com.urbanairship.json.JsonException;

import de.talvovio.libs.navigation.NavController;
import de.talvovio.meincongstar.core.ui.BaseScreen;
import de.talvovio.meincongstar.features.activatesim.AddSimCardScreen;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicReference;

public final class DelegatingHandler implements CallbackToFutureAdapter.Resolver, UrlPathResolver, JsonParser, ResultCallback, CaptureSessionCallback {
    /**
     * Read only in attachCompleter: 0 expects an AtomicReference target, any other value a
     * PendingRequest.
     */
    public final int kind;
    public final Object target;

    public DelegatingHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final String resolvePath(String url) {
        AirshipLayoutDisplayDelegate airshipLayoutDisplayDelegate = (AirshipLayoutDisplayDelegate) this.target;
        UrlMapper urlMapper = airshipLayoutDisplayDelegate.b_4;
        // Returns null when the delegate has no mapper or when toUri gives null.
        if (urlMapper != null) {
            Uri uri = urlMapper.toUri(url);
            if (uri != null) {
                return uri.getPath();
            }
        }
        return null;
    }

    public final void onCaptureSession(q session) {
        CaptureSessionController.handleSession((CaptureSessionController) this.target, session);
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        switch (this.kind) {
            case 0:
                ((AtomicReference) this.target).set(new CompleterHolder(completer));
                // The returned string serves as the future's debug tag for
                // CallbackToFutureAdapter.
                return "OnScreenFlashUiApplied";
            default:
                ((PendingRequest) this.target).completer = completer;
                return "RequestCompleteFuture";
        }
    }

    @Override
    public final void onResult(Object value) {
        BaseScreen screen = (AddSimCardScreen) this.target;
        PermissionResult result = (PermissionResult) value;
        // Navigates only when the check returns 0; any other result does nothing, whatever the
        // callback value was.
        if (ServiceLocator.checkSelfPermission(screen.getActivity(), "android.permission.CAMERA") == 0) {
            NavController.navigateToPath$default(screen.getNavController(), "scan_sim_card", null, null, 6);
        }
    }

    @Override
    public final Object parse(int statusCode, LinkedHashMap headers, String body) throws JsonException {
        ContactApiClient contactApiClient = (ContactApiClient) this.target;
        // Forces class initialization.
        int classInit = ContactApiClient.d;
        // Non-success status codes return null without reading body; on success, body is parsed,
        // with any JsonException passed on, and paired with contactApiClient.c.
        return HttpStatus.isSuccess(statusCode) ? new ContactApiClient.b(JsonValues.parseString(body).J(), contactApiClient.c) : null;
    }
}
