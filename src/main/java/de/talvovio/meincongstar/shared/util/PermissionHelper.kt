/*
 * Wraps the PowerPermission library as an application-wide injected singleton that requests
 * runtime permissions from an activity or a fragment. Creating the helper initializes the library.
 * Activity requests map the outcome to one of three callbacks. Fragment requests report only
 * whether every permission was granted.
 */
package de.talvovio.meincongstar.shared.util

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.qifan.powerpermission.PermissionResult
import com.qifan.powerpermission.PowerPermission
import com.qifan.powerpermission.askPermissions
import com.qifan.powerpermission.askPermissionsAllGranted
import de.talvovio.injection.ApplicationScope
import javax.inject.Inject
import javax.inject.Singleton

@ApplicationScope
@Singleton
class PermissionHelper @Inject constructor() {

    init {
        // set up the permission library with its default argument
        PowerPermission.init()
    }

    fun askPermissions(
        permissions: Array<String>,
        requestCode: Int,
        activity: AppCompatActivity,
        onAllGranted: () -> Unit,
        onDeniedShowRationale: () -> Unit,
        onPermanentlyDenied: () -> Unit
    ) {
        // The checks run in order: all granted first, then rationale, then permanent denial. If
        // none of them holds, no callback runs.
        val onResult: (PermissionResult) -> Unit = { permissionResult ->
            when {
                permissionResult.hasAllGranted() -> onAllGranted()
                permissionResult.hasRational() -> onDeniedShowRationale()
                permissionResult.hasPermanentDenied() -> onPermanentlyDenied()
            }
        }
        // A copy of the array is spread into the library's varargs together with the request code.
        activity.askPermissions(*permissions.copyOf(), requestCode = requestCode, callback = onResult)
    }

    fun askPermissionsInFragment(
        permissions: Array<String>,
        requestCode: Int,
        fragment: Fragment,
        callback: (Boolean) -> Unit
    ) {
        fragment.askPermissionsAllGranted(*permissions.copyOf(), requestCode = requestCode, callback = callback)
    }
}
