package com.valterel.kahunas.textView

import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIODocumentType
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.uiUtils.Section

/**
 * What the text, edit-text and document screens show; seeded once from their arguments.
 */
class TextViewViewModel : ViewModel() {
    var text: String? = null
    var title: String? = null
    var type: Section? = null
    var currentUser: KIOUser? = null
    var docUrl: String? = null
    var documentType: KIODocumentType? = null
}
