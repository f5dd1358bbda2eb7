/*
 * Turns the grant codes from a permission request into a set of PermissionStatus. Each permission
 * name is paired with the code at the same index, in the set's iteration order.
 */
package obfuscated

import android.content.pm.PackageManager
import com.qifan.powerpermission.data.GrantResult

data class PermissionResult(
    val resultsSet: Set<PermissionStatus>,
) {
    constructor(fragment: PermissionFragment, permissions: Set<String>, grantResults: IntArray) : this(
        resultsSet = permissions.mapIndexed { index, permissionName ->
            val result = grantResults[index]
            if (result == PackageManager.PERMISSION_GRANTED) {
                PermissionStatus(permissionName, GrantResult.GRANTED)
            } else {
                // A denied permission becomes RATIONAL when the fragment says a rationale should
                // be shown, and PERMANENTLY_DENIED when it does not.
                if (fragment.shouldShowRequestPermissionRationale(permissionName)) {
                    fragment.logMessage("what the fuck $permissionName")
                    PermissionStatus(permissionName, GrantResult.RATIONAL)
                } else {
                    PermissionStatus(permissionName, GrantResult.PERMANENTLY_DENIED)
                }
            }
        }.toSet(),
    )
}
