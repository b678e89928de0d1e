/*
 * Turns Retrofit results for ApiResponseNew calls into ApiRequestCallback calls. Each reply is
 * sorted by its body status into success, forced update, maintenance, logout or error, and each
 * transport failure becomes code -6. A refreshed token in any reply is saved through DataManager
 * first. Debug builds pass raw codes and messages, while release builds substitute friendly text.
 */
package com.valterel.kahunas.supportingFiles.network.newApi

import android.util.Log
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.network.ApiClient
import io.gleap.Gleap
import okhttp3.RequestBody
import okio.Buffer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ApiHelperNew {
    /**
     * Callers must implement onResponse, but onFailure has an empty default, so a caller that does
     * not override it ignores every error.
     */
    interface ApiRequestCallback {
        fun onResponse(response: ApiResponseNew?)
        fun onFailure(code: Int?, message: String?, response: ApiResponseNew? = null) {}
    }

    fun parseResponse(callback: ApiRequestCallback?): Callback<ApiResponseNew> {
        return object : Callback<ApiResponseNew> {
            override fun onResponse(call: Call<ApiResponseNew>, response: Response<ApiResponseNew>?) {
                // The token is stored before classification, so it is kept even when the reply is
                // then reported as a failure.
                if (!response?.body()?.updated_token.isNullOrEmpty()) {
                    DataManager.getShared().updateToken(
                        response?.body()?.updated_token ?: ""
                    )
                }

                // Checks run in this order: -4 means forced update, -2 means maintenance, 1 to 399
                // inclusive is success, and anything else is an error. A missing body gives a null
                // status, which lands in the error branch.
                if (response?.body()?.status == -4) {
                    callback?.onFailure(
                        -4,
                        "Our latest update is here. You need to update your app to continue enjoying all the amazing new features."
                    )
                } else if (response?.body()?.status == -2) {
                    callback?.onFailure(
                        -2,
                        response?.body()?.message ?: "We are upgrading our server and will be online shortly"
                    )
                } else if (response?.body()?.status in 1..399) {
                    callback?.onResponse(response?.body())
                } else {
                    if (DataManager.isDebuggable()) {
                        callback?.onFailure(response?.body()?.responseCode, response?.body()?.message ?: response?.message(), response?.body())
                    } else {

                        // Release builds report logout-worthy replies as -1 instead of the
                        // server's responseCode.
                        if (shouldLogout(response)) {
                            callback?.onFailure(-1, "Login again", response?.body())
                        } else {
                            callback?.onFailure(
                                response?.body()?.responseCode,
                                response?.body()?.message ?: response?.message(),
                                response?.body()
                            )
                        }
                    }
                }
            }

            /**
             * This path runs when no reply arrived and always reports -6. Any exception from
             * attaching the stack trace to Gleap is swallowed, so the callback still runs.
             */
            override fun onFailure(call: Call<ApiResponseNew>, t: Throwable?) {
                Log.e("Api", t?.message ?: "")
                try {
                    Gleap.getInstance()
                        .setCustomData("onFailure", t?.stackTraceToString() ?: t.toString())
                } catch (e: Exception) {
                }
                if (DataManager.isDebuggable()) {
                    callback?.onFailure(-6, t?.message)
                } else {
                    // Matching is case-insensitive on the exception text. Timeouts and DNS
                    // failures share the timed-out message, text containing "500" gets the
                    // server-error message, and the rest get generic text.
                    if (t?.message?.contains("timed out", true) == true || t?.message?.contains(
                            "No address associated with hostname", true
                        ) == true
                    ) {
                        callback?.onFailure(-6, ResponseErrorMessage.TimedOut.message)
                    } else if (t?.message?.contains("500", true) == true) {
                        callback?.onFailure(-6, ResponseErrorMessage.Error500.message)
                    } else {
                        callback?.onFailure(
                            -6,
                            "Something went wrong.\nPlease try again or contact support for help"
                        )
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Writes the body into an in-memory buffer and reads it back as UTF-8, or returns null if
         * writing throws.
         */
        fun requestBodyToString(requestBody: RequestBody): String? {
            return try {
                val buffer = Buffer()
                requestBody.writeTo(buffer)
                buffer.readUtf8()
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * True for status 400, or for a message containing "Login again" or "authentication key not
     * supplied" in any case. A null response or body gives false.
     */
    fun shouldLogout(response: Response<ApiResponseNew>?): Boolean {
        if (response?.body()?.status == 400) {
            return true
        } else if ((((response?.body()?.message) ?: "")).contains("Login again", true)) {
            return true
        } else if (((response?.body()?.message) ?: "").contains("authentication key not supplied", true)) {
            return true
        } else {
            return false
        }
    }

    fun getUrlWithHeaders(url: String?): GlideUrl? {
        if (url.isNullOrEmpty()) {
            return null
        }
        // Add header for auth-user-token if the url is Api related
        val builder = LazyHeaders.Builder()
        // The user token is sent only to URLs containing laravelUrl. Without a signed-in user, an
        // empty token header is still added.
        if (url.contains(ApiClient.BASE_URL.laravelUrl)) {
            val userToken = DataManager.getShared().currentUser?.user_token ?: ""
            builder.addHeader("auth-user-token", userToken)
        }

        // Add header for Referer
        builder.addHeader("Referer", ApiClient.BASE_URL.getUrl())

        return GlideUrl(url.replace("http://", "https://"), builder.build())
    }
}
