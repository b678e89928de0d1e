/*
 * Declares the v1 endpoints as a Retrofit interface covering workout programs, program assignment,
 * workout logs, media, exercises, tags and client tokens. Each method only builds a
 * Call<ApiResponseNew>, and nothing is sent until the caller executes or enqueues it. Form-encoded
 * methods put their fields in the body, GET methods put theirs in the query string, and multipart
 * methods send a part map the caller builds. Defaults such as token = "" and user_device =
 * "android" apply when a Kotlin caller leaves those arguments out.
 */
package com.valterel.kahunas.supportingFiles.network.newApi

import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

interface NewApiInterface {

        /**
         * Both Int flags go out as numbers in the form body. If token is left out, the empty
         * default is still sent as an empty "token" field rather than being dropped.
         */
        @FormUrlEncoded
        @POST("v1/workoutprogram/assign")
        fun assignProgram(
                @Field("user_id") user_uuid: String,
                @Field("program_id") program_id: String,
                @Field("assign_type") assign_type: Int,
                @Field("notify_user") notify_user: Int,
                @Field("token") token: String = ""
        ): Call<ApiResponseNew>

        /**
         * Results come back one page at a time; the Kotlin name per_page is sent as the "perpage"
         * key.
         */
        @GET("v1/workoutday/users/savedworkout")
        fun getSavedWorkouts(
                @Query("plan_uuid") plan_uuid: String,
                @Query("page") page: Int,
                @Query("perpage") per_page: Int
        ): Call<ApiResponseNew>


        /**
         * Takes the same fields as assignProgram except assign_type, so an assignment is removed
         * by user and program id alone.
         */
        @FormUrlEncoded
        @POST("v1/workoutprogram/removeassign")
        fun removeAssignedProgram(
                @Field("user_id") user_uuid: String,
                @Field("program_id") program_id: String,
                @Field("notify_user") notify_user: Int,
                @Field("token") token: String = ""
        ): Call<ApiResponseNew>

        /**
         * The client id fills the {clientid} path segment and is URL-encoded there, while the
         * token goes in the query string.
         */
        @GET("v1/workoutprogram/getassignedprogram/{clientid}")
        fun getAssignedProgram(
                @Path("clientid") client_uuid: String,
                @Query("token") token: String = ""
        ): Call<ApiResponseNew>

        //                               //
        // Workout Log Requests          //
        //                               //

        @Multipart
        @JvmSuppressWildcards
        @POST("v1/workoutlog")
        fun logWorkout(
                @PartMap params: HashMap<String, RequestBody>
        ): Call<ApiResponseNew>

        /**
         * Retrofit leaves any null String field out of the form, but the two Int fields are always
         * sent. exercise_list is one string, so the caller must serialise the exercise list before
         * calling.
         */
        @FormUrlEncoded
        @PUT("v1/workoutlog/{workoutlogid}")
        fun updateLogWorkout(
                @Path("workoutlogid") workoutlogid: String,
                @Field("workout_uuid") workout_uuid: String?,
                @Field("log_date") log_date: String?,
                @Field("client_uuid") client_uuid: String?,
                @Field("user_uuid") user_uuid: String?,
                @Field("isCoach") isCoach: String?,
                @Field("difficulty_level") difficulty_level: Int,
                @Field("total_time") total_time: Int,
                @Field("notes") notes: String?,
                @Field("exercise_list") exercise_list: String?
        ): Call<ApiResponseNew>

        /**
         * Fetches a single log by its id; unlike updateLogWorkout, the id travels as a query
         * parameter, not a path segment.
         */
        @GET("v1/workoutlog")
        fun getWorkoutLog(
                @Query("user_id") user_uuid: String,
                @Query("workoutlogid") workoutlogid: String
        ): Call<ApiResponseNew>

        /**
         * Removal goes through a form POST, not an HTTP DELETE like the media and program deletes.
         */
        @FormUrlEncoded
        @POST("v1/workoutlog/removeworkoutlog")
        fun removeWorkoutLog(
                @Field("user_id") user_uuid: String,
                @Field("workoutlogid") workoutlogid: String
        ): Call<ApiResponseNew>

        /**
         * month is passed through as given, so its format is set entirely by the caller.
         */
        @GET("v1/workoutlog/loghistory")
        fun getWorkoutLogHistory(
                @Query("user_id") user_uuid: String,
                @Query("month") month: String
        ): Call<ApiResponseNew>

        /**
         * All six parameters are non-null, so each request carries every key; an empty string is
         * sent as an empty value, not left out.
         */
        @GET("v1/workoutlog/logbook")
        fun getLogBook(
                @Query("user_id") user_uuid: String,
                @Query("exercise_uuid") exercise_uuid: String,
                @Query("workout_uuid") workout_uuid: String,
                @Query("filter") filter: String,
                @Query("startdate") startdate: String,
                @Query("enddate") enddate: String,
        ): Call<ApiResponseNew>

        /**
         * Looks up the earlier log for one user and workout pair.
         */
        @GET("v1/workoutlog/previousworkoutlog")
        fun getPreviousWorkoutLog(
                @Query("user_id") user_uuid: String,
                @Query("workout_uuid") workout_uuid: String
        ): Call<ApiResponseNew>


        //                               //
        // Media Requests                //
        //                               //

        @DELETE("v1/media/{mediauuid}")
        fun dellMedia(
                @Path(value = "mediauuid", encoded = false) mediauuid: String
        ): Call<ApiResponseNew>

        @Multipart
        @JvmSuppressWildcards
        @POST("v1/media")
        fun addMedia(
                @PartMap params: HashMap<String, RequestBody>
        ): Call<ApiResponseNew>




        /**
         * A null page or perpage is left out of the query, while type and search are always sent.
         */
        @GET("v1/exercise")
        fun searchExercise(
            @Query("page") page: Int?,
            @Query("perpage") per_page: Int?,
            @Query("type") type: String,
            @Query("search") search: String,
        ): Call<ApiResponseNew>

        /**
         * The user uuid is URL-encoded into the path.
         */
        @GET("v1/getclienttoken/{useruuid}")
        fun getToken(
           @Path(value = "useruuid", encoded = false) uuid: String,
        ): Call<ApiResponseNew>

        /**
         * Same paging rules as searchExercise: null page or perpage values are omitted.
         */
        @GET("v1/tags")
        fun getTags(
            @Query("page") page: Int?,
                @Query("perpage") perpage: Int?,
                @Query("search") search: String
        ): Call<ApiResponseNew>



        //                               //
        // Workout Plan Requests         //
        //                               //

        @GET("v1/workoutprogram/{workoutprogramid}")
        fun viewWorkoutPlan(
                @Path(value = "workoutprogramid", encoded = false) planId: String,
                @Query("workoutprogramid") dietplan_id: String,
                @Query("user_uuid") user_uuid: String,
                @Query("user_type") user_type: String,
                @Query("user_device") user_device: String = "android",
                @Query("token") token: String = ""
        ): Call<ApiResponseNew>

        /**
         * Shares its path with searchWorkoutPlan and differs only in the query keys it sends.
         * token defaults to empty and device to "android".
         */
        @GET("v1/workoutprogram")
        fun allWorkoutPlans(
                @Query("page") page: Int?,
                @Query("perpage") per_page: Int?,
                @Query("user_uuid") user_uuid: String,
                @Query("user_type") user_type: String,
                @Query("token") token: String = "",
                @Query("user_device") device: String= "android"
        ): Call<ApiResponseNew>

        /**
         * Creates a program from a caller-built multipart map, following the same part-naming
         * rules as addMedia.
         */
        @Multipart
        @JvmSuppressWildcards
        @POST("v1/workoutprogram")
        fun createWorkoutProgram(
                @PartMap params: HashMap<String, RequestBody>
        ): Call<ApiResponseNew>

        /**
         * The uuid is URL-encoded into the path of the DELETE.
         */
        @DELETE("v1/workoutprogram/{uuid}")
        fun dellWorkoutPlan(
                @Path(value = "uuid", encoded = false) uuid: String
        ): Call<ApiResponseNew>

        /**
         * All six fields are non-null, so an update always sends every one. tags travels as a
         * single string field.
         */
        @FormUrlEncoded
        @PUT("v1/workoutprogram/{uuid}")
        fun updateWorkoutProgram(
                @Path(value = "uuid", encoded = false) uuid: String,
                @Field("title") title: String,
                @Field("type") type: Int,
                @Field("tags") tags: String,
                @Field("short_desc") short_desc: String,
                @Field("long_desc") long_desc: String,
                @Field("notify_user") notify_user: Int,
        ): Call<ApiResponseNew>

        /**
         * Same endpoint as allWorkoutPlans, but filtered by type and search instead of user
         * identity.
         */
        @GET("v1/workoutprogram")
        fun searchWorkoutPlan(
                @Query("page") page: Int?,
                @Query("perpage") per_page: Int?,
                @Query("type") type: String,
                @Query("search") search: String,
        ): Call<ApiResponseNew>

        /**
         * Fetches one workout day by its URL-encoded uuid.
         */
        @GET("v1/workoutday/{uuid}")
        fun getSingleWorkoutDay(
                @Path(value = "uuid", encoded = false) uuid: String
        ): Call<ApiResponseNew>


}
