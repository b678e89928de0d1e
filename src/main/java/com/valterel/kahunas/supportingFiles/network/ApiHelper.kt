/*
 * Turns Retrofit answers of the old API into calls on an ApiRequestCallback, and adds small
 * helpers for image URLs, merging JSON and staging upload files. parseResponse stores any
 * refreshed token first, then routes by status: -4 and -2 fail, 1 to 399 succeed, and the rest
 * fail, some as a forced sign-out; transport errors fail with code -6.
 */
package com.valterel.kahunas.supportingFiles.network

import android.content.Context
import android.net.Uri
import android.util.Log
import com.bumptech.glide.load.model.GlideUrl
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.network.newApi.ApiHelperNew
import com.valterel.kahunas.supportingFiles.network.newApi.ResponseErrorMessage
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileInputStream

/**
 * The old API's counterpart of ApiHelperNew: the same status rules, for ApiResponse.
 */
class ApiHelper {
    /**
     * Every method has an empty default, so callers override only what they need; success calls
     * onResponse then onSuccess, and each failure calls both onFailure forms.
     */
    interface ApiRequestCallback {
        fun onResponse(response: ApiResponse?) {}
        fun onFailure(code: Int?, message: String?, response: ApiResponse?) {}
        fun onSuccess(response: JsonElement?) {}
        fun onFailure(message: String?) {}
    }

    fun parseResponse(callback: ApiRequestCallback?): Callback<ApiResponse> {
        return object : Callback<ApiResponse> {
            override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>?) {
                val body = response?.body()
                // Runs before any status check, so a new token is stored even when the answer then
                // fails.
                if (!body?.updated_token.isNullOrEmpty()) {
                    DataManager.getShared().updateToken(body?.updated_token ?: "")
                }
                when {
                    body?.status == -4 -> fail(-4, "Our latest update is here. You need to update your app to continue enjoying all the amazing new features.", body)
                    body?.status == -2 -> fail(-2, body.message ?: "We are upgrading our server and will be online shortly", body)
                    // A missing body has a null status, which is outside 1..399 and falls to the
                    // later branches.
                    body?.status in 1..399 -> {
                        callback?.onResponse(body)
                        callback?.onSuccess(body?.data)
                    }
                    // Only in non-debuggable builds, status 400 or a sign-in message becomes code
                    // -1 with Login again; debuggable builds get the server's own code.
                    !DataManager.isDebuggable() && shouldLogout(body) -> fail(-1, "Login again", body)
                    else -> fail(body?.code, body?.message ?: response?.message(), body)
                }
            }

            override fun onFailure(call: Call<ApiResponse>, t: Throwable?) {
                Log.e("Api", t?.message ?: "")
                // Debuggable builds show the raw exception text; others map timeouts and 500
                // errors to fixed messages.
                val message = when {
                    DataManager.isDebuggable() -> t?.message
                    t?.message?.contains("timed out", true) == true -> ResponseErrorMessage.TimedOut.message
                    t?.message?.contains("500", true) == true -> ResponseErrorMessage.Error500.message
                    else -> "Something went wrong.\nPlease try again or contact support for help"
                }
                fail(-6, message, null)
            }

            private fun fail(code: Int?, message: String?, body: ApiResponse?) {
                callback?.onFailure(code, message, body)
                callback?.onFailure(message)
            }
        }
    }

    private fun shouldLogout(body: ApiResponse?) = body?.status == 400 ||
            (body?.message ?: "").contains("Login again", true) ||
            (body?.message ?: "").contains("authentication key not supplied", true)

    fun getUrlWithHeaders(url: String?): GlideUrl? = ApiHelperNew().getUrlWithHeaders(url)

    /** Returns a copy of a with every member of b put over it. */
    fun concatJSONS(a: JsonObject?, b: JsonObject?): JsonElement {
        // deepCopy leaves a unchanged; each key of b replaces a's whole value, so nested objects
        // are replaced, not merged. Example: a {name: A, age: 3} with b {name: B} gives {name: B,
        // age: 3}.
        val result = a?.deepCopy() ?: JsonObject()
        b?.entrySet()?.forEach { (key, value) -> result.add(key, value) }
        return result
    }

    /** Copies the file or content URI at path into the cache folder, for uploading. */
    fun createTemporaryFile(context: Context, path: String?): File {
        val uri = Uri.parse(path ?: "")
        // Named after the last path segment, so a cached file of the same name is overwritten; if
        // the resolver gives no stream, the file is left empty.
        val file = File(context.cacheDir, File(uri.path ?: "upload").name)
        val input = if (uri.scheme == "content" || uri.scheme == "file") context.contentResolver.openInputStream(uri)
        else FileInputStream(path)
        input.use { source -> file.outputStream().use { source?.copyTo(it) } }
        return file
    }
}
