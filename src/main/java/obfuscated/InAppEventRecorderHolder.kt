/*
 * Holds an InAppEventRecorder and exposes it through the EventRecorder type.
 */
package obfuscated

import com.urbanairship.iam.analytics.InAppEventRecorder

class InAppEventRecorderHolder(recorder: InAppEventRecorder) {
    val recorder: EventRecorder = recorder
}
