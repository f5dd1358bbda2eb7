/*
 * Receives Firebase push messages and new registration tokens and passes each on for processing.
 * For a message with no parsed data map, it rebuilds one from the raw bundle's string extras,
 * wraps it in a PushMessage, and submits a task built through b.a to d.C, blocking the callback
 * thread until that task finishes. For a new token it first calls Autopilot.c, then queues or runs
 * a job carrying the token, depending on UAirship flags checked under the lock of UAirship.z.
 */
package com.urbanairship.push.fcm;

import android.content.Context;
import android.os.BaseBundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.urbanairship.Autopilot;
import com.urbanairship.UALog;
import com.urbanairship.UAirship;
import com.urbanairship.c;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.b;
import com.urbanairship.push.d;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

import obfuscated.BundleHolder;
import obfuscated.Checks;
import obfuscated.CompactMap;
import obfuscated.NewTokenCallback;

public class AirshipFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(BundleHolder remoteMessage) {
        Context context = getApplicationContext();

        // The map is rebuilt only when data is null; an existing map is used unchanged, so the key
        // filter below applies to this fallback alone.
        if (remoteMessage.data == null) {
            BaseBundle originalExtras = remoteMessage.bundle;

            CompactMap extras = new CompactMap();
            for (String key : originalExtras.keySet()) {
                Object value = originalExtras.get(key);
                // Non-string extras are dropped, so the rebuilt map holds only string values.
                if (value instanceof String) {
                    String stringValue = (String) value;
                    // skip google and gcm keys
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") &&
                            !key.equals("from") && !key.equals("message_type") &&
                            !key.equals("collapse_key")) {
                        extras.put(key, stringValue);
                    }
                }
            }
            remoteMessage.data = extras;
        }

        PushMessage message = new PushMessage(remoteMessage.data);

        CountDownLatch countDownLatch = new CountDownLatch(1);

        b.a builder = new b.a(context);
        builder.b = message;
        String str = FcmPushProvider.class.toString();
        builder.c = str;
        Checks.checkNotNull(str, "Provider class missing");
        Checks.checkNotNull(builder.b, "Push Message missing");
        // future.get below blocks this callback until the task ends; any failure it throws,
        // interruption included, is logged by the general Exception handler and not rethrown.
        Future<?> future = d.C.submit(new b(builder));
        try {
            // keeps the TimeoutException handler below reachable
            if (false) {
                throw (TimeoutException) null;
            }
            future.get();
        } catch (TimeoutException e) {
            UALog.e("Application took too long to process push. App may get closed.");
        } catch (Exception e) {
            UALog.e(e, "Failed to wait for notification");
        }

        countDownLatch.countDown();

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            UALog.e(e, "Failed to wait for push.");
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public final void onNewToken(String value) {
        // Takeoff if needed
        Autopilot.c(getApplicationContext());

        // When neither flag is set, the token is not passed on from here.
        if (UAirship.v || UAirship.w) {
            NewTokenCallback apiClient = new NewTokenCallback(value);
            c job = new c(apiClient);
            ArrayList arrayList = UAirship.z;
            // The check of UAirship.A and the add-or-run choice happen under the list's lock:
            // while A is true the job waits in the list, otherwise it runs on this thread with the
            // lock still held.
            synchronized (arrayList) {
                if (UAirship.A) {
                    arrayList.add(job);
                } else {
                    job.run();
                }
            }
        }
    }
}
