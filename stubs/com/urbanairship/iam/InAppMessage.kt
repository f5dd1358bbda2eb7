// Stand-in for an Airship in-app message (com.urbanairship.android), which no registry serves.
// No message is scheduled without an Airship server.
package com.urbanairship.iam

class InAppMessage(val name: String?, val extras: Map<String, String> = emptyMap()) {
    override fun toString(): String = "InAppMessage(name=$name, extras=$extras)"
}
