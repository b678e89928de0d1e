// Stand-in for com.anggrayudi:storage's DocumentFile helpers (see SimpleStorageHelper.kt).
package com.anggrayudi.storage.file

import android.content.Context
import android.webkit.MimeTypeMap
import androidx.documentfile.provider.DocumentFile
import java.io.InputStream

object DocumentFileUtils {

    @JvmStatic
    fun openInputStream(file: DocumentFile, context: Context): InputStream? =
        context.contentResolver.openInputStream(file.uri)

    // The file's name with its extension.
    @JvmStatic
    fun getFullName(file: DocumentFile): String = file.name ?: file.uri.lastPathSegment.orEmpty()

    // The MIME type that the name's extension stands for, else the one the provider reports.
    @JvmStatic
    fun getMimeTypeByFileName(file: DocumentFile): String? =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFullName(file).substringAfterLast('.', "").lowercase())
            ?: file.type
}
