package de.talvovio.meincongstar.shared.util

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.qifan.powerpermission.FragmentsKt
import de.talvovio.injection.ApplicationScope
import javax.inject.Inject
import javax.inject.Singleton

/**
 * One instance per application scope, so the library setup in init runs once.
 */
@ApplicationScope
@Singleton
class PermissionHelper @Inject constructor() {

    init {
        // set up the permission library with its default argument
        com.qifan.powerpermission.b.c(com.qifan.powerpermission.b.c, null, 1, null)
    }

    fun askPermissions(
        permissions: Array<String>,
        requestCode: Int,
        activity: AppCompatActivity,
        onAllGranted: () -> Unit,
        onDeniedShowRationale: () -> Unit,
        onPermanentlyDenied: () -> Unit
    ) {
        // Checks run in order, so at most one callback fires per result; if none matches, nothing
        // is called.
        val onResult: (com.qifan.powerpermission.data.e_2) -> Unit = { permissionResult ->
            when {
                com.qifan.powerpermission.data.f_2.a(permissionResult) -> onAllGranted()
                com.qifan.powerpermission.data.f_2.c(permissionResult) -> onDeniedShowRationale()
                com.qifan.powerpermission.data.f_2.b(permissionResult) -> onPermanentlyDenied()
            }
        }
        // The library gets its own copy of the array, so later changes by the caller don't affect
        // the request.
        com.qifan.powerpermission.a.b(activity, permissions.copyOf(), null, requestCode, null, onResult, 10, null)
    }

    fun askPermissionsInFragment(
        permissions: Array<String>,
        requestCode: Int,
        fragment: Fragment,
        callback: (Boolean) -> Unit
    ) {
        // The whole outcome is reduced to one Boolean for the caller.
        FragmentsKt.b(fragment, permissions.copyOf(), null, requestCode, null, callback, 10, null)
    }
}
