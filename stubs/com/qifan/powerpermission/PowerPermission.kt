// Stand-in for the PowerPermission library (com.qifan.powerpermission), which no registry
// serves: only the members the app calls.
package com.qifan.powerpermission

/**
 * Entry point of the permission library; [init] sets it up before an activity asks for
 * permissions.
 */
object PowerPermission {

    @Volatile
    var initialized: Boolean = false
        private set

    fun init(): PowerPermission {
        initialized = true
        return this
    }
}
