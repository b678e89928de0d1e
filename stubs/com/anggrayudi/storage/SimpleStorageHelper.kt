// Stand-in for com.anggrayudi:storage's SimpleStorageHelper (the real library's resources fail
// Debian's aapt here): it opens the system document picker and hands back the picked files.
package com.anggrayudi.storage

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment

class SimpleStorageHelper(private val fragment: Fragment) {

    // Called with the request code and the picked files.
    var onFileSelected: ((requestCode: Int, files: List<DocumentFile>) -> Unit)? = null

    fun openFilePicker(requestCode: Int = 0) {
        val activity = fragment.requireActivity()
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            .setType("*/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        var launcher: ActivityResultLauncher<Intent>? = null
        launcher = activity.activityResultRegistry.register(
            "SimpleStorageHelper${System.nanoTime()}", ActivityResultContracts.StartActivityForResult()
        ) { result ->
            launcher?.unregister()
            val data = result.data
            if (result.resultCode != Activity.RESULT_OK || data == null) return@register
            val clip = data.clipData
            val uris: List<Uri> = if (clip != null) (0 until clip.itemCount).map { clip.getItemAt(it).uri }
            else listOfNotNull(data.data)
            val files = uris.mapNotNull { DocumentFile.fromSingleUri(activity, it) }
            if (files.isNotEmpty()) onFileSelected?.invoke(requestCode, files)
        }
        launcher.launch(intent)
    }
}
