/*
 * Static wrappers that forward to platform builder methods. They add a visible line's bounds to a
 * CursorAnchorInfo builder, turn on always sending app info in a credential creation request, and
 * create a CredentialOption builder from a type string and two bundles.
 */
package obfuscated;

import android.credentials.CreateCredentialRequest;
import android.credentials.CredentialOption;
import android.os.Bundle;
import android.view.inputmethod.CursorAnchorInfo;

public final class CredentialCompat {
    public static void addVisibleLineBounds(CursorAnchorInfo.Builder builder, float f, float f2, float f3, float f4) {
        builder.addVisibleLineBounds(f, f2, f3, f4);
    }

    public static CreateCredentialRequest.Builder enableAlwaysSendAppInfo(CreateCredentialRequest.Builder builder) {
        return builder.setAlwaysSendAppInfoToProvider(true);
    }

    public static CredentialOption.Builder createOption(String str, Bundle bundle, Bundle bundle2) {
        return new CredentialOption.Builder(str, bundle, bundle2);
    }
}
