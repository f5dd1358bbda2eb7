// Stand-in for an Airship push message (com.urbanairship.android), which no registry serves: the
// extras of the push.
package com.urbanairship.push

import android.os.Bundle

class PushMessage(val pushBundle: Bundle) {
    override fun toString(): String = "PushMessage(${pushBundle.keySet().associateWith { pushBundle.getString(it) }})"
}
