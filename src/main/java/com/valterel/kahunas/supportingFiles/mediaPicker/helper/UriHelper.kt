/*
 * Lets any String be parsed into an Android Uri through Uri.parse.
 */
package com.valterel.kahunas.supportingFiles.mediaPicker.helper

import android.net.Uri

fun String.toUri(): Uri = Uri.parse(this)
