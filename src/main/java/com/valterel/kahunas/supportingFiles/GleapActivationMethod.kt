package com.valterel.kahunas.supportingFiles

import io.gleap.Gleap

/**
 * Applies the saved way of opening the feedback form (kGleapMethod): "Shake" (the default) or
 * "Triple Tap", which BaseActivity counts itself, so the SDK then only takes screenshots.
 */
object GleapActivationMethod {
    fun updateGleapActivationMethod() {
        val method = DataManager.shared.getSavedString("kGleapMethod") ?: "Shake"
        val activation = if (method == "Shake") io.gleap.GleapActivationMethod.SHAKE else io.gleap.GleapActivationMethod.SCREENSHOT
        Gleap.getInstance().setActivationMethods(arrayOf(activation))
    }
}
