package com.valterel.kahunas.supportingFiles.model

/**
 * A calendar event type as the server lists it; color is "#RRGGBB".
 */
data class KIOCalendarEventType(
    val title: String? = null,
    val color: String? = null
)
