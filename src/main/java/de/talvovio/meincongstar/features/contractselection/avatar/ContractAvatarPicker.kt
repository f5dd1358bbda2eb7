/*
 * A bottom sheet that lets the user set a contract avatar from the camera or the gallery, with the
 * view model driving each step. A new avatarUri value starts the camera, which writes into that
 * uri. When isLoading turns true, the gallery picker opens, and completed dismisses the sheet.
 * Results come back through onActivityResult under request code 2 for the camera and 3 for the
 * gallery. Each successful result passes a uri to onAvatarUriChanged.
 */
package de.talvovio.meincongstar.features.contractselection.avatar

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import de.talvovio.injection.Injector
import de.talvovio.meincongstar.shared.util.PermissionHelper
import de.talvovio.meincongstar.shared.util.injectedViewModels
import de.talvovio.penny.R
import obfuscated.ContractAvatarViewModel
import obfuscated.DialogContractAvatarPickerBinding
import javax.inject.Inject

class ContractAvatarPicker : BottomSheetDialogFragment() {

    private lateinit var binding: DialogContractAvatarPickerBinding

    private val viewModel: ContractAvatarViewModel by injectedViewModels()

    @Inject
    private lateinit var permissionHelper: PermissionHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection happens in onCreate, before the observers set up in onViewCreated can call
        // permissionHelper.
        Injector.applicationScope.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is false because the dialog adds the returned root view itself.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.dialog_contract_avatar_picker,
            container,
            false
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.viewModel = viewModel
        // Data-binding expressions in the layout then observe the view model's LiveData only while
        // the view exists.
        binding.lifecycleOwner = viewLifecycleOwner

        // All three observers are bound to viewLifecycleOwner, so they are removed when the view
        // is destroyed, even if the fragment itself lives on.
        viewModel.completed.observe(viewLifecycleOwner) { dismiss() }
        viewModel.avatarUri.observe(viewLifecycleOwner) { avatarUri ->
            openCamera(avatarUri!!)
        }
        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading!!) {
                openGallery()
            }
        }
    }

    /**
     * Opens the gallery to choose an avatar image.
     */
    @Suppress("DEPRECATION")
    private fun openGallery() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        try {
            // Request code 3 routes the answer to the gallery branch of onActivityResult.
            startActivityForResult(intent, 3)
        } catch (e: ActivityNotFoundException) {
            // If no app can handle the intent, a short toast is shown instead of letting the
            // exception escape.
            Toast.makeText(requireContext(), R.string.action_not_available, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opens the camera app once the camera permission is granted.
     */
    @Suppress("DEPRECATION")
    private fun openCamera(uri: Uri) {
        // The callback runs after the permission answer; on denial nothing happens and the sheet
        // stays open.
        permissionHelper.askPermissionsInFragment(arrayOf(Manifest.permission.CAMERA), 2, this) { granted ->
            if (granted) {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // With EXTRA_OUTPUT the camera writes the image to the uri and returns no image
                // data, so the camera branch reads the uri back from the view model.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                try {
                    startActivityForResult(intent, 2)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(requireContext(), R.string.action_not_available, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Image captured and saved to fileUri specified in the Intent
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // The captured image was written to the uri passed to the camera.
            viewModel.avatarUri.value?.let(viewModel::onAvatarUriChanged)
        }

        // For the gallery, the chosen image's uri is in data.data. A null intent or uri returns
        // without change, and a cancelled result matches neither branch.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            data ?: return
            val newUri: Uri = data.data ?: return
            viewModel.onAvatarUriChanged(newUri)
        }
    }

    companion object
}
