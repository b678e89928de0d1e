// Stand-in for the Gleap feedback SDK (io.gleap:gleap-android-sdk), which is not served here. It
// keeps what the app hands it and logs when the feedback form is asked for; no report is sent.
package io.gleap

import android.app.Application
import android.util.Log

enum class GleapActivationMethod { SHAKE, SCREENSHOT }

class Gleap private constructor(val apiKey: String, val application: Application) {
    val customData = HashMap<String, String>()
    var activationMethods: Array<GleapActivationMethod> = arrayOf(GleapActivationMethod.SHAKE)
        private set

    fun setActivationMethods(methods: Array<GleapActivationMethod>) {
        activationMethods = methods
    }

    fun setCustomData(key: String, value: String) {
        customData[key] = value
    }

    fun open() {
        Log.i("Gleap", "Feedback form requested (${customData.size} custom values)")
    }

    companion object {
        private var instance: Gleap? = null

        @JvmStatic
        fun initialize(apiKey: String, application: Application) {
            if (instance == null) instance = Gleap(apiKey, application)
        }

        // Throws until initialize has run, as the SDK does.
        @JvmStatic
        fun getInstance(): Gleap = instance ?: throw IllegalStateException("Gleap is not initialized")
    }
}
