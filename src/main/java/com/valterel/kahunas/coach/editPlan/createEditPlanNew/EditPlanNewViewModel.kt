/*
 * Holds the state of a plan being created or edited and sends it to the server through ApiClient.
 * setCurrentPlanFromJson fills currentPlan, and getTags pages tags into tagsCouch.
 * uploadPDFSimplePlan turns the new local entries in attachments into multipart parts, then
 * chooses a path from the plan's uuid. A plan with no uuid is created in one call that carries its
 * fields and files. A plan with a uuid and new files first gets its files through addMedia, then
 * has its fields updated. Each path ends by calling the caller's callback with null on success or
 * the server's error text.
 */
package com.valterel.kahunas.coach.editPlan.createEditPlanNew

import android.content.Context
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.anggrayudi.storage.file.DocumentFileUtils
import com.valterel.kahunas.supportingFiles.model.KIOAttachment
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.newApi.ApiHelperNew
import com.valterel.kahunas.supportingFiles.network.newApi.ApiResponseNew
import com.valterel.kahunas.supportingFiles.newModels.TagsCouch
import com.valterel.kahunas.supportingFiles.newModels.Type
import com.valterel.kahunas.supportingFiles.newModels.WorkoutPlan
import com.valterel.kahunas.uiUtils.Section
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class EditPlanNewViewModel : ViewModel() {
    var type: Section? = null
    /**
     * Mixed list. Uploads read only KIOAttachment entries whose isMediaPath is false. Entries with
     * isMediaPath set are already on the server and are what dellMedia removes.
     */
    var attachments = arrayListOf<Any>()
    /**
     * Typed Any, but the upload methods read it only as WorkoutPlan. Any other value gives a null
     * plan, which is sent as a new plan with default fields.
     */
    var currentPlan = MutableLiveData<Any>()
    var tagsCouch = MutableLiveData<TagsCouch>()
    var forClient = false
    // Set once the plan's server media are in attachments.
    var mediaAdded = false

    fun setCurrentPlanFromJson(string: String) {
        // Read before the value is replaced, so the old type can be carried into the new plan.
        val oldthing = currentPlan.value
        var itemTypePrev : Type? = null
        if(oldthing is WorkoutPlan){
            itemTypePrev = (oldthing as WorkoutPlan).type
        }
        val itemSet : WorkoutPlan = Gson().fromJson(string, WorkoutPlan::class.java)
        // Keep the previous plan's type only when the parsed plan has none
        itemSet?.type = itemSet?.type ?: itemTypePrev
        currentPlan.value = itemSet
    }


    /**
     * The page number and size come from the last loaded tagsCouch and default to page 1 and 12
     * per page before any load. A search string, when given, is passed through to
     * ApiClient.getTags.
     */
    fun getTags(search:String? = null, callback: (error : String?) -> Unit){
        ApiClient.getTags(tagsCouch?.value?.pagination?.current_page ?: 1, tagsCouch?.value?.pagination?.per_page ?: 12, search, object : ApiHelperNew.ApiRequestCallback {
            override fun onResponse(response: ApiResponseNew?) {
                println("TAGS ${response?.data}")
                // An empty JSON array can't be parsed by Gson into the TagsCouch object, so that
                // reply is turned into an empty TagsCouch.
                if(response?.data.toString() != "[]") {
                    tagsCouch.value = Gson().fromJson(response?.data, TagsCouch::class.java)
                }else{
                    tagsCouch.value = TagsCouch()
                }
                callback(null)
            }

            override fun onFailure(code: Int?, response: String?, response1: ApiResponseNew?) {
                callback(response)

            }
        })
    }

    /**
     * Only media already on the server are deleted, by their UUID. For a local attachment no
     * request is made and the callback is not called.
     */
    fun dellMedia(media: KIOAttachment, callback: (error : String?) -> Unit){
        if(media.isMediaPath){
            println("DEII_MEDIA ${media.mediaPath}")
            ApiClient.dellMedia(media.mediaPathUUID, object : ApiHelperNew.ApiRequestCallback{
                override fun onResponse(response: ApiResponseNew?) {
                    callback(null)
                }

                override fun onFailure(code: Int?, response: String?, response1: ApiResponseNew?) {
                    callback(response)
                }

            })
        }
    }

    /**
     * Builds one multipart map shared by the calls that follow. notify is sent as "notify_user"
     * with "1" or "0", both in the map and as the update's notify argument.
     */
    fun uploadPDFSimplePlan(context: Context, notify: Boolean = false, callback: (error: String?) -> Unit){
        val requestBodyMap = HashMap<String, RequestBody>()
        requestBodyMap["notify_user"] = ApiClient.toRequestBody(if (notify) "1" else "0")
        val plan = currentPlan?.value as? WorkoutPlan
        var haveNewFiles = false
        attachments.forEach { it ->
            if (it is KIOAttachment && !it.isMediaPath) {
                println("ITS_NEW_ATTACH ${it}")
                // The path is copied to a temporary file, and the MIME type is looked up from the
                // path's extension through ApiClient.getMimeType.
                it.miMedia?.let {
                    val filePath = it.mediaPath
                    try {
                        val file = ApiHelper().createTemporaryFile(context, filePath)
                        val mediaType = MimeTypeMap.getFileExtensionFromUrl(filePath)
                        var fileName = URLUtil.guessFileName(filePath, null, MimeTypeMap.getFileExtensionFromUrl(mediaType))
                        // Any "mp3" in the name is replaced, so "song.mp3" is sent as "song.m4a".
                        fileName = fileName.replace("mp3","m4a")
                        val mimeType = ApiClient.getMimeType(mediaType)
                        val fileNew = file.asRequestBody(mimeType.toMediaType())
                        // The key is used as the part name. Putting `"; filename="…"` inside it
                        // makes the part go out as a file, so "a.jpg" is sent as part
                        // attachments[] with filename "a.jpg".
                        requestBodyMap["attachments[]\"; filename=\"$fileName\" "] = fileNew
                        haveNewFiles = true
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                it.document?.let { document ->
                    try {
                        // The whole document is read into memory. If no stream can be opened, the
                        // document is skipped and haveNewFiles is not set by it.
                        DocumentFileUtils.openInputStream(document, context)?.use { inputStreamNew ->
                            val fileName =
                                document.name ?: DocumentFileUtils.getFullName(document)
                            // A document whose name is already there gets its key padded with
                            // spaces after the filename, so both are sent under the same name.
                            var key = "attachments[]\"; filename=\"$fileName\" "
                            while (requestBodyMap.containsKey(key)) key += " "
                            requestBodyMap[key] =
                                inputStreamNew.readBytes().toRequestBody(
                                    DocumentFileUtils.getMimeTypeByFileName(document)?.toMediaType()
                                )
                            haveNewFiles = true
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }


            }
        }
        // For a new plan the files and fields go together in the single create call.
        if(plan?.uuid.isNullOrEmpty()){
            println("PLAN_IS_NEW_GO_NEXT ${requestBodyMap}")
            uploadPlan(requestBodyMap, notify, callback)
        }else {
            println("GO_TO_UPLOAD_NEW_ATTACH ${requestBodyMap}")
            // An existing plan with nothing new skips addMedia and only has its fields updated.
            if(haveNewFiles) {
                requestBodyMap["uuid"] = ApiClient.toRequestBody(plan?.uuid ?: "")
                uploadMedia(requestBodyMap, notify, callback)
                requestBodyMap.clear()
                println("CLEAR_THE_MAP ${requestBodyMap}")
            }else{
                println("PLAN_NO_NEW_NO_NEW_MEDIA ${requestBodyMap}")
                uploadPlan(requestBodyMap, notify, callback)
            }
        }
    }


    /**
     * On success the same map goes on to uploadPlan. On failure the error is reported, and the
     * plan's fields are not sent.
     */
    private fun uploadMedia(requestBodyMap: HashMap<String, RequestBody>, notify: Boolean, callback: (error: String?) -> Unit){
        println("START_UPLOAR_NEW_ATTACH ${requestBodyMap}")
        ApiClient.addMedia(requestBodyMap, object : ApiHelperNew.ApiRequestCallback{
            override fun onResponse(response: ApiResponseNew?) {
                println("GO_TO_UPDATE_AFTER_UPLOAD_ATTACH")
                uploadPlan(requestBodyMap, notify, callback)
            }

            override fun onFailure(code: Int?, response: String?, response1: ApiResponseNew?) {
                callback(response)
            }

        })
    }


    /**
     * Sets the plan's fields in the map, then creates or updates depending on the uuid, read again
     * from currentPlan.
     */
    private fun uploadPlan(requestBodyMap: HashMap<String, RequestBody>, notify: Boolean, callback: (error: String?) -> Unit){
        val plan = currentPlan?.value as? WorkoutPlan
        println("ATTACHMENTS ${plan?.type} || ${plan?.uuid} || ${plan?.title} || ${plan?.tags} || ${plan?.short_desc} || ${plan?.long_desc} || ${attachments}")
        // A plan with no type is sent as type "2". The update call uses the same default.
        requestBodyMap?.set("type", ApiClient.toRequestBody(plan?.type?.id?.toString() ?: "2"))
        requestBodyMap?.set("title", ApiClient.toRequestBody(plan?.title ?: ""))
        // Tags are joined by commas, so ["a","b"] is sent as "a,b".
        requestBodyMap?.set("tags", ApiClient.toRequestBody(plan?.tags?.joinToString(",")))
        requestBodyMap?.set("short_desc", ApiClient.toRequestBody(plan?.short_desc))
        requestBodyMap?.set("long_desc", ApiClient.toRequestBody(plan?.long_desc))
        println("MAP_OF_REQUEST ${requestBodyMap}")
        if (plan?.uuid.isNullOrEmpty()) {
            println("START_SAWE_NEW_PLAN ${plan?.uuid}")
            ApiClient.createWorkoutProgram(
                requestBodyMap,
                object : ApiHelperNew.ApiRequestCallback {
                    override fun onResponse(response: ApiResponseNew?) {
                        callback(null)
                    }

                    override fun onFailure(
                        code: Int?,
                        response: String?,
                        response1: ApiResponseNew?
                    ) {
                        callback(response)
                    }
                }
            )
        } else {
            println("START_UPDATE_PLAN ${plan?.uuid}")
            // The update call takes the fields one by one rather than the map, so for an existing
            // plan the files reach the server only through addMedia; the notify answer goes along.
            ApiClient.updateWorkoutProgram(
                plan?.uuid ?: "",
                plan?.title ?: "",
                plan?.type?.id ?: 2,
                plan?.tags?.joinToString(","),
                plan?.short_desc,
                plan?.long_desc,
                if (notify) 1 else 0,
                object : ApiHelperNew.ApiRequestCallback {
                    override fun onResponse(response: ApiResponseNew?) {
                        callback(null)

                    }

                    override fun onFailure(
                        code: Int?,
                        response: String?,
                        response1: ApiResponseNew?
                    ) {
                        callback(response)

                    }
                })
        }
    }



}
