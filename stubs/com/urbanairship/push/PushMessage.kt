// Stand-in for an Airship push message (com.urbanairship.android), which no registry serves: the
// extras of the push (its text and its actions, such as the deep link "^d").
package com.urbanairship.push

import android.os.Bundle

class PushMessage(val pushBundle: Bundle) {
    override fun toString(): String = "PushMessage(${pushBundle.keySet().associateWith { pushBundle.getString(it) }})"

    companion object {
        const val EXTRA_ALERT = "com.urbanairship.push.ALERT"
        const val EXTRA_ACTIONS = "com.urbanairship.actions"
    }
}
