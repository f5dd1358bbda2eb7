// Stand-in for the Airship SDK's privacy manager (com.urbanairship.android), which no registry
// serves: the set of enabled Airship features.
package com.urbanairship

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class PrivacyManager internal constructor(initial: Set<Feature>) {

    enum class Feature { PUSH, IN_APP_AUTOMATION, CONTACTS, ANALYTICS, MESSAGE_CENTER, TAGS_AND_ATTRIBUTES }

    private val enabled: MutableSet<Feature> = Collections.newSetFromMap(ConcurrentHashMap<Feature, Boolean>()).apply { addAll(initial) }

    fun enable(vararg features: Feature) {
        enabled.addAll(features)
    }

    fun isEnabled(vararg features: Feature): Boolean = enabled.containsAll(features.toList())

    fun disable(vararg features: Feature) {
        enabled.removeAll(features.toSet())
    }
}
