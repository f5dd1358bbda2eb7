// Stand-in for the Airship SDK's contact (com.urbanairship.android), which no registry serves:
// the named user the device is identified with.
package com.urbanairship.contacts

class Contact internal constructor() {

    @Volatile
    var namedUserId: String? = null
        private set

    fun identify(externalId: String) {
        namedUserId = externalId
    }

    fun reset() {
        namedUserId = null
    }
}
