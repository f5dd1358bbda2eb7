/*
 * Holds a UUID, a spec and tags. Only code in the same module, such as JobRequestBuilder, can
 * construct it.
 */
package obfuscated

import java.util.UUID

class JobRequest internal constructor(
    id: UUID,
    spec: JobSpec,
    tags: Set<String>
) : JobRequestBase(id, spec, tags){

    companion object
}
