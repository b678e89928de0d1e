/*
 * Declares the old API's endpoints for Retrofit; ApiClient creates a proxy of it and wraps each
 * method, so every method returns Call<ApiResponse> and parsing happens in ApiHelper.
 * @JvmSuppressWildcards keeps Kotlin from compiling generic parameters such as Map<String, String>
 * and List<MultipartBody.Part> to wildcard types, which Retrofit refuses.
 */
package com.valterel.kahunas.supportingFiles.network

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The old API (answers parsed as ApiResponse). Paths are relative to ApiClient.BASE_URL.laravelUrl.
 */
@JvmSuppressWildcards
interface ApiInterface {

        @FormUrlEncoded
        @POST("app/login")
        fun login(@Field("email") email: String, @Field("password") password: String): Call<ApiResponse>

        @GET("app/modules")
        fun appModules(): Call<ApiResponse>

        @GET("app/foods")
        fun foodSearch(@Query("search") search: String, @Query("my_foods") myFoods: Int): Call<ApiResponse>

        /**
         * notify_user is an integer flag that ApiClient passes straight through.
         */
        @FormUrlEncoded
        @POST("app/plans/assign")
        fun assignPlan(
                @Field("plan_id") planId: String,
                @Field("type") type: String,
                @Field("user_uuid") userUuid: String,
                @Field("check_in_day") checkInDay: String,
                @Field("notify_user") notify: Int
        ): Call<ApiResponse>

        /**
         * type picks the plan kind, such as dp or wp, as ApiClient documents.
         */
        @GET("app/plans")
        fun plans(@Query("type") type: String): Call<ApiResponse>

        @GET("app/plans/{uuid}")
        fun plan(@Path("uuid") uuid: String, @Query("type") type: String): Call<ApiResponse>

        /**
         * Every map entry becomes a form field, so the caller's keys decide between creating and
         * updating.
         */
        @FormUrlEncoded
        @POST("app/plans")
        fun savePlan(@FieldMap fields: Map<String, String>): Call<ApiResponse>

        /**
         * An empty folder value asks for the top level, which ApiClient sends for a null folder.
         */
        @GET("app/vault")
        fun vault(@Query("folder") folderUuid: String): Call<ApiResponse>

        @FormUrlEncoded
        @POST("app/vault/{uuid}/move")
        fun moveVaultItem(@Path("uuid") uuid: String, @Field("folder") folderUuid: String): Call<ApiResponse>

        @DELETE("app/vault/{uuid}")
        fun deleteVaultItem(@Path("uuid") uuid: String): Call<ApiResponse>

        @GET("app/clients")
        fun clients(): Call<ApiResponse>

        @GET("app/clients/{uuid}")
        fun client(@Path("uuid") uuid: String): Call<ApiResponse>

        /**
         * kind fills a path segment, so one method serves both notes and cardionotes.
         */
        @FormUrlEncoded
        @POST("app/clients/{uuid}/{kind}")
        fun saveNotes(@Path("uuid") uuid: String, @Path("kind") kind: String, @Field("notes") notes: String): Call<ApiResponse>

        @GET("app/checkins/{uuid}")
        fun viewCheckIn(@Path("uuid") uuid: String): Call<ApiResponse>

        @GET("app/qna/{uuid}")
        fun viewQnA(@Path("uuid") uuid: String, @Query("user_uuid") userUuid: String): Call<ApiResponse>

        @GET("app/progressphotos/{uuid}")
        fun getClientProgressPhotos(@Path("uuid") uuid: String): Call<ApiResponse>

        @GET("app/checkins")
        fun checkIns(@Query("user_uuid") userUuid: String): Call<ApiResponse>

        /**
         * fields carries the answers as one JSON string; is_qna is 1 for the first questionnaire.
         */
        @FormUrlEncoded
        @POST("app/checkins")
        fun submitCheckIn(@Field("form_uuid") formUuid: String, @Field("fields") fields: String, @Field("is_qna") isQnA: Int): Call<ApiResponse>

        @DELETE("app/checkins/{uuid}")
        fun deleteCheckIn(@Path("uuid") uuid: String): Call<ApiResponse>

        /**
         * POST with no body; the uuid in the path is all it sends.
         */
        @POST("app/checkins/{uuid}/complete")
        fun completeCheckIn(@Path("uuid") uuid: String): Call<ApiResponse>

        /**
         * Multipart with one prebuilt part, whose field name and file name come from ApiClient.
         */
        @Multipart
        @POST("app/checkins/{uuid}/photos")
        fun uploadCheckInPhoto(@Path("uuid") uuid: String, @Part photo: MultipartBody.Part): Call<ApiResponse>

        @GET("app/checkinforms/{uuid}")
        fun checkInForm(@Path("uuid") uuid: String): Call<ApiResponse>

        /**
         * The path segment carries a user uuid, not a form uuid.
         */
        @GET("app/dailycheckins/{uuid}")
        fun dailyCheckIns(@Path("uuid") userUuid: String): Call<ApiResponse>

        @FormUrlEncoded
        @POST("app/dailycheckins")
        fun submitDailyCheckIn(@Field("form_uuid") formUuid: String, @Field("fields") fields: String): Call<ApiResponse>

        @FormUrlEncoded
        @POST("app/progressphotos/delete")
        fun deleteImage(
                @Field("image_id") imageId: String,
                @Field("type") type: String,
                @Field("template_id") templateId: String
        ): Call<ApiResponse>

        @GET("app/chat/{uuid}")
        fun chat(@Path("uuid") userUuid: String, @Query("page") page: Int, @Query("search") search: String): Call<ApiResponse>

        /**
         * message is a named part; the file parts keep their own names, and an empty list sends
         * only the message.
         */
        @Multipart
        @POST("app/chat/{uuid}")
        fun sendMessage(
                @Path("uuid") userUuid: String,
                @Part("message") message: RequestBody,
                @Part files: List<MultipartBody.Part>
        ): Call<ApiResponse>

        @DELETE("app/chat/message/{id}")
        fun deleteMessage(@Path("id") id: String): Call<ApiResponse>

        /**
         * mark_as_unread is 1 to mark unread and 0 to mark read.
         */
        @FormUrlEncoded
        @POST("app/chat/message/{id}/unread")
        fun markUnread(@Path("id") id: String, @Field("mark_as_unread") markAsUnread: Int): Call<ApiResponse>

        @GET("app/workoutlogs/{user}/{id}")
        fun viewWorkoutLogDetails(@Path("user") userUuid: String, @Path("id") workoutId: String): Call<ApiResponse>

        /**
         * Each map key becomes a part name, with its body as the value.
         */
        @Multipart
        @POST("app/workoutlogs/delete")
        fun deleteWorkoutLog(@PartMap params: HashMap<String, RequestBody>): Call<ApiResponse>

        /**
         * Only the string fields ApiClient copied from the event are sent, with uuid always
         * present.
         */
        @FormUrlEncoded
        @POST("app/events")
        fun updateEvent(@FieldMap fields: Map<String, String>): Call<ApiResponse>

        /**
         * An empty user_uuid asks for the signed-in user's events.
         */
        @GET("app/events")
        fun events(@Query("user_uuid") userUuid: String): Call<ApiResponse>

        @GET("app/events/types")
        fun eventTypes(): Call<ApiResponse>
}
