package com.valterel.kahunas.supportingFiles.network

import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.valterel.kahunas.start.AppHost
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.newApi.ApiHelperNew
import com.valterel.kahunas.supportingFiles.network.newApi.ApiResponseNew
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import server.RestServer
import java.time.Duration

/** Runs the REST stand-in on a free loopback port, points ApiClient at it and signs in. */
abstract class RestTestSupport {
    class Outcome<T> {
        @Volatile var done = false
        var response: T? = null
        var code: Int? = null
        var message: String? = null
    }

    @Before
    fun startServer() {
        System.setProperty("rest.url", "http://127.0.0.1:${RestServer.start(0)}")
        // This build's upgrade news counts as seen, so it covers no test's screen.
        DataManager.shared.saveString(ApiClient.APP_VERSION.toString(), "upgradeCompleteSeenAppVersion")
    }

    @After
    fun stopServer() {
        RestServer.stop()
        System.clearProperty("rest.url")
    }

    /** Waits for the answer, letting the main looper run the callbacks posted to it. */
    fun <T> await(outcome: Outcome<T>): Outcome<T> {
        val end = System.currentTimeMillis() + 10_000
        while (!outcome.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        check(outcome.done) { "no answer from the REST stand-in" }
        return outcome
    }

    fun newApi(call: (ApiHelperNew.ApiRequestCallback) -> Unit): Outcome<ApiResponseNew> {
        val outcome = Outcome<ApiResponseNew>()
        call(object : ApiHelperNew.ApiRequestCallback {
            override fun onResponse(response: ApiResponseNew?) {
                outcome.response = response
                outcome.done = true
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponseNew?) {
                outcome.code = code
                outcome.message = message
                outcome.done = true
            }
        })
        return await(outcome)
    }

    /** Starts the app and signs in on its sign-in screen, as the user does. */
    fun launchAs(email: String, password: String): AppHost {
        val host = AppHost().launch()
        host.type("login_email", email)
        host.type("login_password", password)
        host.tap("login_button")
        return host
    }

    /** The seeded coach signs in and chooses the seeded client from their clients: the client's dashboard. */
    fun coachOnTheClientsDashboard(): AppHost = launchAs("coach@example.com", "coach123").apply {
        tap("clients_button")
        pickRow(null, 0)
    }

    fun signIn(email: String, password: String) {
        val outcome = Outcome<ApiResponse>()
        ApiClient.login(email, password, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                DataManager.shared.saveCurrentUser(Gson().fromJson(response?.data, KIOUser::class.java))
                outcome.done = true
            }
        })
        await(outcome)
    }

    /**
     * Does each step while the stand-in holds its answers back, as a slow network does, letting a
     * second of the app's time pass after each; then lets the answers come.
     */
    fun AppHost.whileAnswersWait(vararg steps: () -> Unit) {
        synchronized(RestServer::class.java) {
            steps.forEach { it(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        }
        settle()
    }

    /** Adds exercises "[name] 1" to "[name] [count]" to the stand-in's library, each with this tag. */
    fun addExercises(count: Int, name: String, tag: String) {
        val exercises = ReflectionHelpers.getStaticField<JsonObject>(RestServer::class.java, "db").getAsJsonArray("exercises")
        for (n in 1..count) exercises.add(JsonObject().apply {
            addProperty("uuid", "ex-$name-$n")
            addProperty("title", "$name $n")
            addProperty("exercise_type", 1)
            add("tags", JsonArray().apply { add(tag) })
            add("media", JsonArray())
        })
    }
}
