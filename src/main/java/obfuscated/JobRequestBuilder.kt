/*
 * Builds a JobRequest for a job class and rejects backoff criteria on jobs whose constraints
 * require the device to be idle.
 */
package obfuscated

class JobRequestBuilder : JobRequestBase.Builder<JobRequestBuilder, JobRequest>{
    constructor(
        jobClass: Class<*>
    ) : super(jobClass)

    override fun buildRequest(): JobRequest {
        // The build throws only when both conditions are true.
        if (backoffCriteriaSet && spec.constraints.requiresDeviceIdle
        ) {
            throw IllegalArgumentException("Cannot set backoff criteria on an idle mode job")
        }
        return JobRequest(uuid, spec, tags)
    }

    override fun self(): JobRequestBuilder = this
}
