package com.valterel.kahunas.supportingFiles.clientFragment

/**
 * Told by SectionsAdapter when a long press asks to rearrange the sections.
 */
interface ListEditModeListener {
    fun onRequestEnableEditMode()
}
