/*
 * Holds one calendar event as the server's strings and turns its start and end strings into Joda
 * LocalDateTime values on request, both through the same private parser.
 */
package com.valterel.kahunas.supportingFiles.model

import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat

/**
 * A calendar event; all_day and send_notification are "0" or "1", dates "yyyy-MM-dd HH:mm:ss".
 */
class KIOCalendarEvent(
    var uuid: String? = null,
    var title: String? = null,
    var description: String? = null,
    var location: String? = null,
    var event_color: String? = null,
    var all_day: String? = null,
    var event_type: String? = null,
    var event_start: String? = null,
    var event_end: String? = null,
    var event_repeat: String? = null,
    var client_uuid: String? = null,
    var user_uuid: String? = null,
    var client_name: String? = null,
    var workout_title: String? = null,
    var workout_uuid: String? = null,
    var send_notification: String? = null,
    var created_at: String? = null,
    var updated_at: String? = null,
    var coach_uuid: String? = null
) {
    fun startDate(): LocalDateTime? = parse(event_start)

    fun endDate(): LocalDateTime? = parse(event_end)

    /**
     * Gives null for a null string and for one that does not match the pattern exactly, such as a
     * day with no time, because Joda's parse throws IllegalArgumentException then. The result has
     * no time zone.
     */
    private fun parse(date: String?): LocalDateTime? = try {
        date?.let { LocalDateTime.parse(it, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")) }
    } catch (e: IllegalArgumentException) {
        null
    }
}
