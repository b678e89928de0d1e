// Stand-in for the StfalconImageViewer library (not served here): told the position of the image paged to.
package com.stfalcon.imageviewer.listeners

fun interface OnImageChangeListener {
    fun onImageChange(position: Int)
}
