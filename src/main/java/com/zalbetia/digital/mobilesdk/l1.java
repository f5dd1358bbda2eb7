/*
 * Reports the device's available memory as a String: s() reads availMem from the MemoryInfo
 * returned by g.g(), giving 0 and calling c4.c when that is null. j() formats the value through
 * n1.b and passes it to c4.b before returning it, and c() returns u0.a.a.
 */
package com.zalbetia.digital.mobilesdk;

import android.app.ActivityManager;

import java.util.Locale;

class l1 extends z5<String> {
    public l1(final y5 collectorDependencies, final p0 collectorSettings) {
        super(collectorDependencies, collectorSettings);
    }

    private double s() {
        final ActivityManager.MemoryInfo memoryInfo = g.g();
        if (memoryInfo != null) {
            if (memoryInfo.availMem == 0) {
                return 0;
            } else {
                return memoryInfo.availMem;
            }
        } else {
            c4.c("MemoryInfo is null");
        }
        return 0;
    }

    @Override
    public CollectorContract c() {
        return u0.a.a;
    }

    @Override
    public String j() {
        final String freeMemorySize = n1.b(s());
        c4.b(String.format(Locale.US, "Collectors > Device free memory: %s", freeMemorySize));
        return freeMemorySize;
    }
}
