/*
 * Carries two untyped values and acts as any of five callback interfaces. Each override casts
 * listener1 and listener2 to the types it needs, so a ClassCastException follows when the instance
 * was built with other types for the callback that is called. Apart from the debug tag, no state
 * is kept between calls.
 */
package obfuscated

import android.content.Context
import android.os.SystemClock
import android.view.View

import androidx.camera.core.CameraX
import androidx.concurrent.futures.CallbackToFutureAdapter

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.urbanairship.json.JsonException

import java.util.concurrent.Executor

/**
 * Holds two captured values; each callback reads them as the types it needs.
 */
@Suppress("UNCHECKED_CAST")
internal class CompositeCallback(val listener1: Any?, val listener2: Any?) : ViewActionHandler, SynchronizationGuard.CriticalSection<Any?>, CallbackToFutureAdapter.Resolver<Void>, UpdateSource.Listener, ResponseParser<com.urbanairship.remotedata.a.a?> {
    /**
     * Records every map entry as dropped-event counts with reason INVALID_PAYLOD under the entry's
     * key; for example, ("x", 3) records 3 for "x". Returns null.
     */
    override fun execute(): Any? {
        val uploader = listener1 as Uploader
        val countMap = listener2 as Map<String, Int>
        for (entry in countMap.entries) {
            uploader.clientHealthMetricsStore.recordLogEventDropped(
                entry.value.toLong(),
                LogEventDropped.Reason.INVALID_PAYLOD,
                entry.key,
            )
        }
        return null
    }

    /**
     * Takes the start time before dispatching, then runs the init task on CameraX's own executor
     * with the completer. The returned string only labels the future for debugging.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Void>): Any? {
        val cameraX = listener1 as CameraX
        val context = listener2 as Context
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val executor: Executor = cameraX.mCameraExecutor
        executor.execute(androidx.camera.core.f(1, elapsedRealtime, context, cameraX, completer, executor))
        return "CameraX initInternal"
    }

    /**
     * Always reports the action as handled once the callback has run.
     */
    override fun handle(actionView: View): Boolean {
        val onActionPerformed = listener1 as Function1<com.urbanairship.android.layout.info.a, Unit>
        val action = listener2 as com.urbanairship.android.layout.info.a
        onActionPerformed.invoke(action)
        return true
    }

    /**
     * Delivers the same update to the first listener, then the second; an exception from the first
     * skips the second.
     */
    override fun onUpdate(value: Update?) {
        val first = listener1 as UpdateSource.Listener
        val second = listener2 as UpdateSource.Listener
        first.onUpdate(value)
        second.onUpdate(value)
    }

    /**
     * Any status other than 200 yields null. Otherwise the Last-Modified header (possibly null)
     * builds one RemoteDataInfo shared by every payload. Each payload entry must be a map with
     * type and timestamp, or a JsonException is thrown; a bad ISO 8601 timestamp is wrapped in
     * one. Missing data becomes an empty map, and toSet drops equal payloads.
     */
    override fun parse(status: Int, headers: Map<String, String?>, body: String): com.urbanairship.remotedata.a.a? {
        val remoteDataInfoFactory = listener1 as Function1<String?, RemoteDataInfo>
        listener2 as com.urbanairship.remotedata.a
        if (status != 200) {
            return null
        }
        val remoteDataInfo = remoteDataInfoFactory.invoke(headers.get("Last-Modified"))
        val payloads = JsonValue.parseString(body).optMap().opt("payloads").optList().map { value ->
            val json = value.requireMap()
            val typeValue = json.get("type") ?: throw JsonException("Missing required field: 'type'")
            val type = typeValue.optString()
            val timestampValue = json.get("timestamp") ?: throw JsonException("Missing required field: 'timestamp'")
            val timestampText = timestampValue.optString()
            val timestamp = try {
                DateUtils.parseIso8601(timestampText)
            } catch (e: Exception) {
                throw JsonException("Invalid timestamp $timestampText", e)
            }
            val data = json.get("data")?.optMap() ?: JsonMap.EMPTY_MAP
            RemoteDataPayload(type, timestamp, data, remoteDataInfo)
        }.toSet()
        return com.urbanairship.remotedata.a.a(remoteDataInfo, payloads)
    }

}
