package com.valterel.kahunas.supportingFiles.model

/**
 * Progress photos grouped by check-in: one sub-list per date.
 */
class KIOProgressPhotos : ArrayList<KIOProgressPhotosSubList>()

class KIOProgressPhotosSubList : ArrayList<KIOProgressPhotosSubListItem>()

data class KIOProgressPhotosSubListItem(
    val photo: String = "",
    val type: String? = null,
    val checkin_id: String? = null,
    val date: String? = null
)
