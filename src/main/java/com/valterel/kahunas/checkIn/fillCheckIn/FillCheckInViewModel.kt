package com.valterel.kahunas.checkIn.fillCheckIn

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.JsonPrimitive
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.model.KIOCheckInForm
import com.valterel.kahunas.supportingFiles.model.KIOFormField
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The check-in form being filled. Its draft is kept in saved strings (the client home reads them
 * to offer resuming it).
 */
open class FillCheckInViewModel : ViewModel() {

    companion object {
        const val currentCheckInKey = "FillCheckIn.currentCheckIn"
        const val dateCheckInKey = "FillCheckIn.dateCheckIn"

        fun clearScreenCache() {
            DataManager.shared.deleteSavedString(currentCheckInKey)
            DataManager.shared.deleteSavedString(dateCheckInKey)
        }
    }

    // Where this form's draft (and the day it was started) is kept.
    protected open val draftKey: String get() = currentCheckInKey
    protected open val draftDateKey: String? get() = dateCheckInKey

    val checkInForm = MutableLiveData<KIOCheckInForm?>()
    var isQnA = false

    // The answers given so far, by question.
    val answers = LinkedHashMap<String, String>()

    // The files of the photos added, sent once the answers are in.
    val photos = ArrayList<String>()

    fun answeredFields(): ArrayList<KIOFormField> =
        checkInForm.value?.fields?.mapTo(ArrayList()) { field ->
            KIOFormField(fieldValue = answers[field.label]?.let { JsonPrimitive(it) }, fieldName = field.label, type = field.type, options = field.options)
        } ?: ArrayList()

    fun setAnswer(label: String?, value: String) {
        answers[label ?: return] = value
        saveDraft()
    }

    // Keeps the form with the answers, so leaving and coming back resumes it.
    fun saveDraft() {
        val form = checkInForm.value ?: return
        DataManager.shared.saveString(Gson().toJson(form.copy(fields = answeredFields())), draftKey)
        draftDateKey?.let { key ->
            if (DataManager.shared.getSavedString(key) == null) {
                DataManager.shared.saveString(SimpleDateFormat("dd MMM yyyy", Locale.US).format(Date()), key)
            }
        }
    }

    // Takes the answers of a draft of this same form.
    fun restoreDraft() {
        val form = checkInForm.value ?: return
        val draft = try {
            Gson().fromJson(DataManager.shared.getSavedString(draftKey), KIOCheckInForm::class.java)
        } catch (e: Exception) {
            null
        }
        if (draft == null || draft.uuid != form.uuid) return
        draft.fields?.forEach { field ->
            val label = field.label ?: return@forEach
            field.stringValue?.let { answers[label] = it }
        }
    }
}
