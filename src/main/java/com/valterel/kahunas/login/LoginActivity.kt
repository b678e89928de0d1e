/*
 * Decides at launch whether the sign-in form is needed and, when it is, sends the entered
 * credentials to ApiClient.login. A saved coach or client skips the form entirely, because
 * onCreate hands over to KIOSceneDelegate and returns before any layout is set. A reply with data
 * is parsed with Gson into KIOUser, saved through DataManager and followed by the same hand-over;
 * any other reply is routed to onFailure.
 */
package com.valterel.kahunas.login

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.KIOSceneDelegate
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse

/**
 * The launcher. A saved coach or client goes straight on to their activity through
 * KIOSceneDelegate; anyone else signs in here with email and password.
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val user = DataManager.shared.currentUser
        // A saved user who is neither coach nor client falls through to the form, the same as
        // having no saved user.
        if (user != null && (user.isCoach() || user.isClient())) {
            KIOSceneDelegate.shared.setCurrentActivityFrom(this)
            return
        }
        setContentView(R.layout.activity_login)
        findViewById<Button>(R.id.login_button)?.setOnClickListener { signIn() }
    }

    private fun signIn() {
        val email = findViewById<EditText>(R.id.login_email)?.text?.toString()?.trim().orEmpty()
        val password = findViewById<EditText>(R.id.login_password)?.text?.toString().orEmpty()
        val message = findViewById<TextView>(R.id.login_message)
        // Checks run in order, so with both fields empty only the email message shows; the email
        // is trimmed but the password is taken as typed.
        when {
            email.isEmpty() -> message?.setText(R.string.login_empty_email)
            password.isEmpty() -> message?.setText(R.string.login_empty_password)
            else -> {
                message?.setText(R.string.login_signing_in)
                // The button is enabled again only in onFailure, so a second request cannot start
                // while one is pending.
                findViewById<Button>(R.id.login_button)?.isEnabled = false
                ApiClient.login(email, password, object : ApiHelper.ApiRequestCallback {
                    override fun onResponse(response: ApiResponse?) {
                        // A null response, null data or a null parse result all go to onFailure
                        // with the login_failed text, so the user always sees a message.
                        val signedIn = response?.data?.let { Gson().fromJson(it, KIOUser::class.java) }
                            ?: return onFailure(null, getString(R.string.login_failed), response)
                        DataManager.shared.saveCurrentUser(user = signedIn)
                        KIOSceneDelegate.shared.setCurrentActivityFrom(this@LoginActivity)
                    }

                    override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                        findViewById<Button>(R.id.login_button)?.isEnabled = true
                        // The view is looked up again because the parameter named message shadows
                        // the outer message variable in this callback.
                        findViewById<TextView>(R.id.login_message)?.text = message
                    }
                })
            }
        }
    }
}
