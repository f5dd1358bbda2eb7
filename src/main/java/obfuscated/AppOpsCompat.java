/*
 * Thin static wrappers, each forwarding one call to the platform's context or app-ops API. The
 * private constructor keeps the class from being instantiated.
 */
package obfuscated;

import android.app.AppOpsManager;
import android.content.Context;

public final class AppOpsCompat {

    public static <T> T getService(Context context, Class<T> cls) {
        return context.getSystemService(cls);
    }

    public static int proxyOp(AppOpsManager appOpsManager, String str, String str2) {
        return appOpsManager.noteProxyOp(str, str2);
    }

    /**
     * Unlike proxyOp, this reports a refused op through the returned mode instead of throwing.
     */
    public static int proxyOpNoThrow(AppOpsManager appOpsManager, String str, String str2) {
        return appOpsManager.noteProxyOpNoThrow(str, str2);
    }

    public static String permissionToOp(String str) {
        return AppOpsManager.permissionToOp(str);
    }

    private AppOpsCompat() {
    }
}
