/*
 * Wraps every server call in one object: each method turns optional arguments into defaults,
 * builds a Retrofit call and enqueues it with a Callback made by ApiHelper or ApiHelperNew, chosen
 * by the overload of parse that matches the caller's callback type. One Retrofit instance is
 * cached in retrofit and rebuilt whenever the base URL setting changes, and the api and newApi
 * proxies are made from it on each access so they follow the current instance. An OkHttp
 * interceptor adds the signed-in user's token and the app version to every request, and answers
 * reach the callbacks on the main thread.
 */
package com.valterel.kahunas.supportingFiles.network

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.MimeTypeMap
import androidx.documentfile.provider.DocumentFile
import com.google.gson.Gson
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.model.KIOCalendarEvent
import com.valterel.kahunas.supportingFiles.network.newApi.ApiHelperNew
import com.valterel.kahunas.supportingFiles.network.newApi.NewApiInterface
import com.valterel.kahunas.uiUtils.Section
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody as asBody
import okio.BufferedSink
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

/**
 * Every server call of the app. New-API calls go through NewApiInterface and answer an
 * ApiHelperNew callback; old-API calls go through ApiInterface and answer an ApiHelper callback.
 */
object ApiClient {

    /** Sent as the "app-version" header; the server answers status -4 to older versions. */
    const val APP_VERSION = 1

    /**
     * The server's address is a setting: the system property "rest.url", else this machine on the
     * port in "rest.port" (8765 when unset).
     */
    object BASE_URL {
        /**
         * Named url for Java because the JVM getter would otherwise be getUrl and clash with the
         * getUrl function below; a rest.url ending in slashes loses them, so laravelUrl has
         * exactly one slash before api/.
         */
        @get:JvmName("url")
        val url: String
            get() = (System.getProperty("rest.url")
                ?: "http://127.0.0.1:${System.getProperty("rest.port") ?: "8765"}").trimEnd('/')

        /** Base of both APIs; image URLs under it get the user's token. */
        val laravelUrl: String get() = "$url/api/"

        /**
         * Same value as url, for callers that use the getter form.
         */
        fun getUrl(): String = url

        /**
         * Lets BASE_URL be used directly in string templates as the address.
         */
        override fun toString(): String = url
    }

    /**
     * Null until the first call; holds the instance last built so later calls reuse it.
     */
    private var retrofit: Retrofit? = null

    // Rebuilt when the address setting changes.
    private fun retrofit(): Retrofit {
        // Reused only while its base URL still matches laravelUrl; after rest.url or rest.port
        // changes the comparison fails and a new instance with a new OkHttp client replaces it.
        retrofit?.takeIf { it.baseUrl().toString() == BASE_URL.laravelUrl }?.let { return it }
        // The interceptor reads the token on each request, not at build time, so a token saved
        // after sign-in or updated from a response is sent without rebuilding; header() replaces
        // any header of the same name, and an empty token is sent when no one is signed in.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(
                chain.request().newBuilder()
                    .header("auth-user-token", token())
                    .header("app-version", APP_VERSION.toString())
                    .build()
            )
        }.build()
        // Answers are handed to the callbacks on the main thread, as Retrofit does on a device.
        val mainThread = Handler(Looper.getMainLooper())
        // Posting each callback to the main looper means the Callback built by parse, and so every
        // ApiRequestCallback, runs on the main thread; also() stores the instance for the check
        // above.
        return Retrofit.Builder().baseUrl(BASE_URL.laravelUrl).client(client).callbackExecutor { mainThread.post(it) }
            .addConverterFactory(GsonConverterFactory.create()).build().also { retrofit = it }
    }

    /**
     * Getters rather than stored values, so each call builds its proxy from whatever retrofit()
     * currently returns.
     */
    private val newApi: NewApiInterface get() = retrofit().create(NewApiInterface::class.java)
    private val api: ApiInterface get() = retrofit().create(ApiInterface::class.java)

    /**
     * Empty string when there is no current user or it has no user_token.
     */
    private fun token() = DataManager.shared.currentUser?.user_token ?: ""
    /**
     * Overloads picked by the callback's type: new-API callbacks get ApiHelperNew's parser,
     * old-API ones get ApiHelper's.
     */
    private fun parse(callback: ApiHelperNew.ApiRequestCallback) = ApiHelperNew().parseResponse(callback)
    private fun parse(callback: ApiHelper.ApiRequestCallback) = ApiHelper().parseResponse(callback)

    /**
     * A null value becomes an empty text/plain body rather than an absent part.
     */
    fun toRequestBody(value: String?): RequestBody = (value ?: "").asBody("text/plain".toMediaType())

    /**
     * Lowercased first so an extension such as JPG maps like jpg; a null or unknown extension
     * falls back to application/octet-stream.
     */
    fun getMimeType(extension: String?): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension?.lowercase()) ?: "application/octet-stream"

    //                               //
    // New API                       //
    //                               //

    fun assignProgram(userUuid: String, programUuid: String, assignType: Int, notify: Int, callback: ApiHelperNew.ApiRequestCallback) =
        newApi.assignProgram(userUuid, programUuid, assignType, notify, token()).enqueue(parse(callback))

    fun removeAssignedProgram(userUuid: String, programUuid: String, notify: Int, callback: ApiHelperNew.ApiRequestCallback) =
        newApi.removeAssignedProgram(userUuid, programUuid, notify, token()).enqueue(parse(callback))

    fun getAssignedProgram(userUuid: String, callback: ApiHelperNew.ApiRequestCallback) =
        newApi.getAssignedProgram(userUuid, token()).enqueue(parse(callback))

    /**
     * Page defaults to 1 and page size to 12 when not given.
     */
    fun getSavedWorkoutList(planUuid: String, page: Int?, perPage: Int?, callback: ApiHelperNew.ApiRequestCallback) =
        newApi.getSavedWorkouts(planUuid, page ?: 1, perPage ?: 12).enqueue(parse(callback))

    /**
     * A null uuid is sent as an empty string.
     */
    fun getSingleWorkoutDay(uuid: String?, callback: ApiHelperNew.ApiRequestCallback) =
        newApi.getSingleWorkoutDay(uuid ?: "").enqueue(parse(callback))

    // Parts without a value are left out.
    fun logWorkout(params: HashMap<String, RequestBody?>, callback: ApiHelperNew.ApiRequestCallback) {
        // Target map typed with non-null bodies, the type the new-API call takes.
        val parts = HashMap<String, RequestBody>()
        params.forEach { (key, value) -> if (value != null) parts[key] = value }
        newApi.logWorkout(parts).enqueue(parse(callback))
    }

    fun updateLogWorkout(
        logId: String, workoutUuid: String?, logDate: String?, clientUuid: String?, userUuid: String?, isCoach: String?,
        difficulty: Int, totalTime: Int, notes: String?, exerciseList: String?, callback: ApiHelperNew.ApiRequestCallback
    ) = newApi.updateLogWorkout(logId, workoutUuid, logDate, clientUuid, userUuid, isCoach, difficulty, totalTime, notes, exerciseList)
        .enqueue(parse(callback))

    fun getWorkoutLog(userUuid: String, logId: String, callback: ApiHelperNew.ApiRequestCallback) =
        newApi.getWorkoutLog(userUuid, logId).enqueue(parse(callback))

    fun removeWorkoutLog(userUuid: String, logId: String, callback: ApiHelperNew.ApiRequestCallback) =
        newApi.removeWorkoutLog(userUuid, logId).enqueue(parse(callback))

    fun getWorkoutLogHistory(userUuid: String, month: String, callback: ApiHelperNew.ApiRequestCallback) =
        newApi.getWorkoutLogHistory(userUuid, month).enqueue(parse(callback))

    /**
     * Every null filter is sent as an empty string, so the call always receives all five values.
     */
    fun getLogBook(
        userUuid: String, exerciseUuid: String?, workoutUuid: String?, filter: String?, startDate: String?, endDate: String?,
        callback: ApiHelperNew.ApiRequestCallback
    ) = newApi.getLogBook(userUuid, exerciseUuid ?: "", workoutUuid ?: "", filter ?: "", startDate ?: "", endDate ?: "")
        .enqueue(parse(callback))

    fun getPreviousWorkoutLog(userUuid: String?, dayUuid: String?, callback: ApiHelperNew.ApiRequestCallback) =
        newApi.getPreviousWorkoutLog(userUuid ?: "", dayUuid ?: "").enqueue(parse(callback))

    fun dellMedia(uuid: String, callback: ApiHelperNew.ApiRequestCallback) =
        newApi.dellMedia(uuid).enqueue(parse(callback))

    fun addMedia(params: HashMap<String, RequestBody>, callback: ApiHelperNew.ApiRequestCallback) =
        newApi.addMedia(params).enqueue(parse(callback))

    /**
     * Page size is fixed at 20 results; a null search becomes an empty string.
     */
    fun searchExercise(page: Int, type: String, search: String?, callback: ApiHelperNew.ApiRequestCallback) =
        newApi.searchExercise(page, 20, type, search ?: "").enqueue(parse(callback))

    /**
     * A null search becomes an empty string.
     */
    fun getTags(page: Int, perPage: Int, search: String?, callback: ApiHelperNew.ApiRequestCallback) =
        newApi.getTags(page, perPage, search ?: "").enqueue(parse(callback))

    /** Fetches a workout program; userUuid defaults to the signed-in user. */
    fun viewPlan(planUuid: String, section: Section, userUuid: String?, callback: ApiHelperNew.ApiRequestCallback) =
        newApi.viewWorkoutPlan(planUuid, planUuid, userUuid ?: DataManager.shared.currentUser?.uuid ?: "", userType(), "android", token())
            .enqueue(parse(callback))

    /**
     * Yields coach only when the signed-in user's user_type is coach; no user, a client or any
     * other type yields client.
     */
    private fun userType() = if (DataManager.shared.currentUser?.isCoach == true) "coach" else "client"

    /**
     * Page size is fixed at 10; the user uuid and role come from the signed-in user, with an empty
     * uuid when none is signed in.
     */
    fun allWorkoutPlans(page: Int, type: String, search: String?, callback: ApiHelperNew.ApiRequestCallback) =
        newApi.allWorkoutPlans(page, 10, DataManager.shared.currentUser?.uuid ?: "", userType(), token())
            .enqueue(parse(callback))

    /**
     * Page size is fixed at 10.
     */
    fun searchWorkoutPlan(page: Int, type: String, search: String, callback: ApiHelperNew.ApiRequestCallback) =
        newApi.searchWorkoutPlan(page, 10, type, search).enqueue(parse(callback))

    fun createWorkoutProgram(params: HashMap<String, RequestBody>, callback: ApiHelperNew.ApiRequestCallback) =
        newApi.createWorkoutProgram(params).enqueue(parse(callback))

    /**
     * Null tags and descriptions are sent as empty strings; title and typeId are required.
     */
    fun updateWorkoutProgram(
        uuid: String, title: String, typeId: Int, tags: String?, shortDesc: String?, longDesc: String?, notify: Int,
        callback: ApiHelperNew.ApiRequestCallback
    ) = newApi.updateWorkoutProgram(uuid, title, typeId, tags ?: "", shortDesc ?: "", longDesc ?: "", notify).enqueue(parse(callback))

    fun dellWorkoutPlan(uuid: String, callback: ApiHelperNew.ApiRequestCallback) =
        newApi.dellWorkoutPlan(uuid).enqueue(parse(callback))

    //                               //
    // Old API                       //
    //                               //

    /** Signs in; data is the user, with the user_token later calls send. */
    fun login(email: String, password: String, callback: ApiHelper.ApiRequestCallback) =
        api.login(email, password).enqueue(parse(callback))

    fun appModules(callback: ApiHelper.ApiRequestCallback) = api.appModules().enqueue(parse(callback))

    /**
     * Searches all foods; the overload below takes myFoods.
     */
    fun foodSearch(search: String, callback: ApiHelper.ApiRequestCallback) = foodSearch(false, search, callback)

    /**
     * myFoods is sent as 1 or 0.
     */
    fun foodSearch(myFoods: Boolean, search: String, callback: ApiHelper.ApiRequestCallback) =
        api.foodSearch(search, if (myFoods) 1 else 0).enqueue(parse(callback))

    fun assignPlan(planId: String, type: String, userUuid: String, checkInDay: String, notify: Int, callback: ApiHelper.ApiRequestCallback) =
        api.assignPlan(planId, type, userUuid, checkInDay, notify).enqueue(parse(callback))

    /** The signed-in coach's plans of a kind ("dp", "wp", "sp", "checkin", "qna"). */
    fun plans(type: String, callback: ApiHelper.ApiRequestCallback) = api.plans(type).enqueue(parse(callback))

    /** One plan of a kind by its uuid, for its coach or the client it is assigned to. */
    fun plan(uuid: String, type: String, callback: ApiHelper.ApiRequestCallback) = api.plan(uuid, type).enqueue(parse(callback))

    /** Creates the plan (fields type and title, no uuid) or updates the one with that uuid. */
    fun savePlan(fields: Map<String, String>, callback: ApiHelper.ApiRequestCallback) =
        api.savePlan(fields).enqueue(parse(callback))

    /** The vault items in the folder with that uuid, or at the top when it is null. */
    fun vault(folderUuid: String?, callback: ApiHelper.ApiRequestCallback) =
        api.vault(folderUuid ?: "").enqueue(parse(callback))

    /**
     * Moves the item into the folder with that uuid.
     */
    fun moveVaultItem(uuid: String, folderUuid: String, callback: ApiHelper.ApiRequestCallback) =
        api.moveVaultItem(uuid, folderUuid).enqueue(parse(callback))

    fun deleteVaultItem(uuid: String, callback: ApiHelper.ApiRequestCallback) = api.deleteVaultItem(uuid).enqueue(parse(callback))

    fun client(uuid: String, callback: ApiHelper.ApiRequestCallback) = api.client(uuid).enqueue(parse(callback))

    /** The signed-in coach's clients. */
    fun clients(callback: ApiHelper.ApiRequestCallback) = api.clients().enqueue(parse(callback))

    /**
     * Both note kinds share one endpoint; the kind path segment is notes here and cardionotes in
     * saveCardioNotes.
     */
    fun saveNotes(uuid: String, notes: String, callback: ApiHelper.ApiRequestCallback) =
        api.saveNotes(uuid, "notes", notes).enqueue(parse(callback))

    fun saveCardioNotes(uuid: String, notes: String, callback: ApiHelper.ApiRequestCallback) =
        api.saveNotes(uuid, "cardionotes", notes).enqueue(parse(callback))

    fun viewCheckIn(checkInUuid: String, callback: ApiHelper.ApiRequestCallback) =
        api.viewCheckIn(checkInUuid).enqueue(parse(callback))

    fun viewQnA(checkInUuid: String, userUuid: String, callback: ApiHelper.ApiRequestCallback) =
        api.viewQnA(checkInUuid, userUuid).enqueue(parse(callback))

    fun getClientProgressPhotos(uuid: String, callback: ApiHelper.ApiRequestCallback) =
        api.getClientProgressPhotos(uuid).enqueue(parse(callback))

    /** A user's check-ins, newest first. */
    fun checkIns(userUuid: String, callback: ApiHelper.ApiRequestCallback) = api.checkIns(userUuid).enqueue(parse(callback))

    /** Sends the answers (a JSON array of label/value) to a check-in form; isQnA for the first questionnaire. */
    fun submitCheckIn(formUuid: String, fields: String, isQnA: Boolean, callback: ApiHelper.ApiRequestCallback) =
        api.submitCheckIn(formUuid, fields, if (isQnA) 1 else 0).enqueue(parse(callback))

    fun deleteCheckIn(uuid: String, callback: ApiHelper.ApiRequestCallback) = api.deleteCheckIn(uuid).enqueue(parse(callback))

    fun completeCheckIn(uuid: String, callback: ApiHelper.ApiRequestCallback) = api.completeCheckIn(uuid).enqueue(parse(callback))

    /** Adds a photo to a check-in; onProgress is told, on the sending thread, how much of it has gone (0 to 1). */
    fun uploadCheckInPhoto(checkInUuid: String, name: String, bytes: ByteArray, onProgress: (Float) -> Unit, callback: ApiHelper.ApiRequestCallback) {
        // A body written from memory in 8192-byte chunks so progress can be reported while OkHttp
        // sends it.
        val body = object : RequestBody() {
            // Type comes from the text after the last dot of name; a name with no dot passes the
            // whole name as the extension, which falls back to application/octet-stream unless
            // that name is itself a known extension.
            override fun contentType() = getMimeType(name.substringAfterLast('.')).toMediaType()
            // A known length lets the request carry a Content-Length header instead of chunked
            // encoding.
            override fun contentLength() = bytes.size.toLong()
            override fun writeTo(sink: BufferedSink) {
                // Example: 20000 bytes gives chunks starting at 0, 8192 and 16384, reporting
                // 0.4096, 0.8192 and 1.0; an empty array runs no chunk, so onProgress is never
                // called.
                for (start in bytes.indices step 8192) {
                    val end = minOf(start + 8192, bytes.size)
                    sink.write(bytes, start, end - start)
                    // Flushing each chunk pushes it on before progress is reported, so the
                    // fraction tracks data handed on rather than data still buffered.
                    sink.flush()
                    onProgress(end.toFloat() / bytes.size)
                }
            }
        }
        // Form field name photo, with name as the uploaded file name.
        api.uploadCheckInPhoto(checkInUuid, MultipartBody.Part.createFormData("photo", name, body)).enqueue(parse(callback))
    }

    /** A check-in or habit form with its questions. */
    fun checkInForm(uuid: String, callback: ApiHelper.ApiRequestCallback) = api.checkInForm(uuid).enqueue(parse(callback))

    fun dailyCheckIns(userUuid: String, callback: ApiHelper.ApiRequestCallback) = api.dailyCheckIns(userUuid).enqueue(parse(callback))

    fun submitDailyCheckIn(formUuid: String, fields: String, callback: ApiHelper.ApiRequestCallback) =
        api.submitDailyCheckIn(formUuid, fields).enqueue(parse(callback))

    /**
     * Null ids and type are sent as empty strings.
     */
    fun deleteImage(imageId: String?, type: String?, templateId: String?, callback: ApiHelper.ApiRequestCallback) =
        api.deleteImage(imageId ?: "", type ?: "", templateId ?: "").enqueue(parse(callback))

    fun chat(userUuid: String, page: Int, search: String, callback: ApiHelper.ApiRequestCallback) =
        api.chat(userUuid, page, search).enqueue(parse(callback))

    /** Sends the text with the files at the given paths and the picked documents. */
    fun sendMessage(
        context: Context, userUuid: String, message: String, attachments: ArrayList<String>, documents: ArrayList<DocumentFile>,
        callback: ApiHelper.ApiRequestCallback
    ) {
        // Every file, whether from a path or a picked document, goes under the same attachments[]
        // field name so the server receives them as one array.
        val parts = ArrayList<MultipartBody.Part>()
        // Each path is streamed from disk by its File body, typed from its extension.
        attachments.forEach { path ->
            val file = File(path)
            parts.add(MultipartBody.Part.createFormData("attachments[]", file.name,
                file.asRequestBody(getMimeType(file.extension).toMediaType())))
        }
        // Documents are read fully into memory through the content resolver; when no stream can be
        // opened the document is skipped and the rest still go.
        documents.forEach { document ->
            val bytes = context.contentResolver.openInputStream(document.uri)?.use { it.readBytes() } ?: return@forEach
            // Unnamed documents are sent as document, and untyped ones as
            // application/octet-stream.
            parts.add(MultipartBody.Part.createFormData("attachments[]", document.name ?: "document",
                bytes.asBody((document.type ?: "application/octet-stream").toMediaType())))
        }
        // The text travels as its own text/plain part; with no files only that part is sent.
        api.sendMessage(userUuid, toRequestBody(message), parts).enqueue(parse(callback))
    }

    fun deleteMessage(messageId: String, callback: ApiHelper.ApiRequestCallback) =
        api.deleteMessage(messageId).enqueue(parse(callback))

    /** Marks a received message unread, or read again. */
    fun markUnread(messageId: String, unread: Boolean, callback: ApiHelper.ApiRequestCallback) =
        api.markUnread(messageId, if (unread) 1 else 0).enqueue(parse(callback))

    fun viewWorkoutLogDetails(userUuid: String, workoutId: String, callback: ApiHelper.ApiRequestCallback) =
        api.viewWorkoutLogDetails(userUuid, workoutId).enqueue(parse(callback))

    fun deleteWorkoutLog(params: HashMap<String, RequestBody>, callback: ApiHelper.ApiRequestCallback) =
        api.deleteWorkoutLog(params).enqueue(parse(callback))

    /** Creates the event when uuid is null or empty, else updates it. */
    fun updateEvent(uuid: String?, event: KIOCalendarEvent, callback: ApiHelper.ApiRequestCallback) {
        // Only primitive members of the event's JSON become form fields; objects and arrays are
        // dropped, and Gson leaves null fields out of the tree, so they are not sent either.
        // Example: an event with a title string and a list field sends only title.
        val fields = HashMap<String, String>()
        Gson().toJsonTree(event).asJsonObject.entrySet().forEach { (key, value) ->
            if (value.isJsonPrimitive) fields[key] = value.asString
        }
        // Set after the copy so it overrides any uuid taken from the event; null becomes empty,
        // which asks for a new event.
        fields["uuid"] = uuid ?: ""
        api.updateEvent(fields).enqueue(parse(callback))
    }

    /** The events of the user with that uuid, or of the signed-in user when it is null. */
    fun events(userUuid: String?, callback: ApiHelper.ApiRequestCallback) =
        api.events(userUuid ?: "").enqueue(parse(callback))

    fun eventTypes(callback: ApiHelper.ApiRequestCallback) = api.eventTypes().enqueue(parse(callback))
}
