/*
 * Throttles refreshes of a RemoteData instance to at most one run per interval, stamping the time
 * after each run.
 */
package obfuscated

import com.urbanairship.remotedata.RemoteData

class RemoteDataRefresher(private val remoteData: RemoteData) : RefreshableBase() {

    override fun refresh(initialPausingDuration: Long) {
        remoteData.apply {
            val currentTime = System.currentTimeMillis()
            // With p at 0 and a null setting, the two calls run only once the clock reaches 10000
            // ms.
            if (currentTime >= p + (d_3.c.a().f ?: 10000L)) {
                l()
                e()
                p = currentTime
            }
        }
    }
}
