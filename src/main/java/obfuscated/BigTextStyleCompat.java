/*
 * Notification style that expands to a block of long text, copying its title, text and optional
 * summary onto the platform builder when applied.
 */
package obfuscated;

import android.app.Notification;
import android.os.Bundle;

public final class BigTextStyleCompat extends NotificationStyle {
    public CharSequence bigText;

    @Override
    public final void addExtras(Bundle bundle) {
        super.addExtras(bundle);
    }

    @Override
    public final void apply(NotificationBuilderHolder holder) {
        Notification.BigTextStyle style = (new Notification.BigTextStyle(holder.builder)).setBigContentTitle(this.bigContentTitle).bigText(this.bigText);
        // Guarded by the flag rather than by a null check, so a summary that was deliberately set
        // to null is still applied.
        if (this.summaryTextSet) {
            style.setSummaryText(this.summaryText);
        }

    }

    @Override
    public final String getClassName() {
        return "androidx.core.app.NotificationCompat$BigTextStyle";
    }
}
