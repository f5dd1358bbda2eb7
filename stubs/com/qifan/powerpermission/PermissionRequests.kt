// Stand-in for the PowerPermission library (com.qifan.powerpermission), which no registry
// serves: asking for runtime permissions from an activity or a fragment, with only the members
// the app calls.
package com.qifan.powerpermission

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * The answer to a permission request: each permission asked for is granted, denied (the app may
 * explain and ask again) or permanently denied (the system won't ask again).
 */
class PermissionResult(
    val granted: List<String>,
    val denied: List<String>,
    val permanentlyDenied: List<String>,
) {
    fun hasAllGranted(): Boolean = denied.isEmpty() && permanentlyDenied.isEmpty()

    fun hasRational(): Boolean = denied.isNotEmpty()

    fun hasPermanentDenied(): Boolean = permanentlyDenied.isNotEmpty()
}

/** Asks for [permissions] (those not granted yet) and hands the answer to [callback]. */
fun AppCompatActivity.askPermissions(
    vararg permissions: String,
    requestCode: Int,
    callback: (PermissionResult) -> Unit,
) = request(this, supportFragmentManager, permissions, requestCode, callback)

/** Asks for [permissions] (those not granted yet); [callback] hears whether all are granted. */
fun Fragment.askPermissionsAllGranted(
    vararg permissions: String,
    requestCode: Int,
    callback: (Boolean) -> Unit,
) = request(requireActivity(), childFragmentManager, permissions, requestCode) { callback(it.hasAllGranted()) }

private fun request(
    activity: FragmentActivity,
    fragmentManager: FragmentManager,
    permissions: Array<out String>,
    requestCode: Int,
    callback: (PermissionResult) -> Unit,
) {
    val missing = permissions.filter {
        ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
    }
    if (missing.isEmpty()) {
        callback(PermissionResult(permissions.toList(), emptyList(), emptyList()))
        return
    }
    val fragment = PermissionRequestFragment()
    fragment.arguments = Bundle().apply {
        putStringArray(KEY_PERMISSIONS, missing.toTypedArray())
        putInt(KEY_REQUEST_CODE, requestCode)
    }
    fragment.callback = { result ->
        callback(PermissionResult(permissions.toList() - missing.toSet() + result.granted, result.denied, result.permanentlyDenied))
    }
    fragmentManager.beginTransaction().add(fragment, TAG).commitNow()
}

private const val TAG = "PowerPermissionRequest"
private const val KEY_PERMISSIONS = "permissions"
private const val KEY_REQUEST_CODE = "requestCode"

/** A fragment without a view that asks the system and removes itself once answered. */
internal class PermissionRequestFragment : Fragment() {

    var callback: ((PermissionResult) -> Unit)? = null

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        requestPermissions(checkNotNull(args.getStringArray(KEY_PERMISSIONS)), args.getInt(KEY_REQUEST_CODE))
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val granted = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED }
        // A request the system cancelled answers with no permissions: each one asked stays not granted.
        val notGranted = checkNotNull(requireArguments().getStringArray(KEY_PERMISSIONS)).filter { it !in granted }
        val (denied, permanentlyDenied) = notGranted.partition { shouldShowRequestPermissionRationale(it) }
        callback?.invoke(PermissionResult(granted, denied, permanentlyDenied))
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}
