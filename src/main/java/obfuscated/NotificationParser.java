/*
 * Stateless singleton parser that takes the intent stored under "notification_data" in a message's
 * bundle payload and wraps it in NotificationData.
 */
package obfuscated;

import android.content.Intent;
import android.os.Bundle;

public final class NotificationParser implements Parser {
    public static final NotificationParser INSTANCE = new NotificationParser();

    private NotificationParser() {
    }

    @Override
    public final Object parse(MessageWrapper from) {
        Intent notificationTrackingData = (Intent) ((Bundle) from.getPayload()).getParcelable("notification_data");
        // A payload without that intent yields null rather than a NotificationData.
        if (notificationTrackingData != null) {
            return new NotificationData(notificationTrackingData);
        }
        return null;
    }
}
