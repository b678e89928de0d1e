// Stand-in for the app's REST server: check-in forms, submitted check-ins and daily check-ins (see RestServer).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.RestServer.Reply;
import static server.RestServer.Request;
import static server.RestServer.canSee;
import static server.RestServer.fail;
import static server.RestServer.find;
import static server.RestServer.isCoach;
import static server.RestServer.list;
import static server.RestServer.newId;
import static server.RestServer.now;
import static server.RestServer.ok;
import static server.RestServer.remove;
import static server.RestServer.str;

final class CheckIns {
    private CheckIns() {}

    // A check-in or habit form with its questions.
    static Reply form(Request r) {
        JsonObject form = find("checkin_forms", "uuid", r.param("uuid"));
        if (form == null) form = find("habit_forms", "uuid", r.param("uuid"));
        return form == null ? fail(404, "Form not found") : ok(form);
    }

    // A user's entries of one list, newest first.
    private static List<JsonElement> entries(String listName, String userUuid) {
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement e : list(listName)) {
            if (str(e.getAsJsonObject(), "user_uuid").equals(userUuid)) found.add(e);
        }
        found.sort((a, b) -> str(b.getAsJsonObject(), "date").compareTo(str(a.getAsJsonObject(), "date")));
        return found;
    }

    private static String userOf(Request r) {
        return r.get("user_uuid").isEmpty() ? str(r.user, "uuid") : r.get("user_uuid");
    }

    static Reply checkIns(Request r) {
        String user = userOf(r);
        if (!canSee(r.user, user)) return fail(404, "Client not found");
        JsonArray data = new JsonArray();
        entries("checkins", user).forEach(data::add);
        return data.isEmpty() ? fail(404, "No check-ins found") : ok(data);
    }

    // Keeps the answers (a JSON array of {label, value}) the signed-in user gave to a form.
    private static JsonObject submit(Request r, String listName) {
        JsonObject form = find("checkin_forms", "uuid", r.get("form_uuid"));
        if (form == null) form = find("habit_forms", "uuid", r.get("form_uuid"));
        JsonElement fields = Routes.parse(r.get("fields"));
        if (form == null || fields == null || !fields.isJsonArray()) return null;
        JsonObject entry = new JsonObject();
        entry.addProperty("uuid", newId(listName.equals("checkins") ? "checkin" : "daily"));
        entry.addProperty("form_uuid", str(form, "uuid"));
        entry.addProperty("checkin_name", str(form, "title"));
        entry.addProperty("checkin_day", str(r.user, "check_in_day"));
        entry.addProperty("user_uuid", str(r.user, "uuid"));
        entry.addProperty("date", now());
        entry.add("fields", fields);
        entry.add("photos", new JsonArray());
        list(listName).add(entry);
        return entry;
    }

    static Reply submitCheckIn(Request r) {
        JsonObject entry = submit(r, "checkins");
        if (entry == null) return fail(422, "The form or its answers are missing");
        // The first questionnaire counts as filled once it is sent.
        if (r.getInt("is_qna", 0) == 1) {
            r.user.addProperty("initialqa_fill", 1);
            r.user.addProperty("qa_isReset", 0);
        }
        return ok(entry, "Check-in submitted");
    }

    static Reply delete(Request r) {
        JsonObject c = find("checkins", "uuid", r.param("uuid"));
        if (c == null || !canSee(r.user, str(c, "user_uuid"))) return fail(404, "Check-in not found");
        for (JsonElement p : c.getAsJsonArray("photos")) RestServer.dropFile(str(p.getAsJsonObject(), "photo"));
        remove("checkins", "uuid", r.param("uuid"));
        return ok(new JsonObject(), "Check-in deleted");
    }

    static Reply complete(Request r) {
        JsonObject c = find("checkins", "uuid", r.param("uuid"));
        if (c == null || !isCoach(r.user) || !canSee(r.user, str(c, "user_uuid"))) return fail(404, "Check-in not found");
        c.addProperty("completed", 1);
        c.addProperty("completed_at", now());
        return ok(c, "Check-in completed");
    }

    // The photos sent (multipart files) are kept with the check-in.
    static Reply addPhotos(Request r) {
        JsonObject c = find("checkins", "uuid", r.param("uuid"));
        if (c == null || !canSee(r.user, str(c, "user_uuid"))) return fail(404, "Check-in not found");
        if (r.uploads.isEmpty()) return fail(422, "No file was uploaded");
        for (RestServer.Upload u : r.uploads) {
            JsonObject photo = new JsonObject();
            photo.addProperty("uuid", newId("photo"));
            photo.addProperty("name", u.fileName);
            photo.addProperty("photo", RestServer.storeFile(str(photo, "uuid"), u.fileName, u.bytes));
            c.getAsJsonArray("photos").add(photo);
        }
        return ok(c.getAsJsonArray("photos"), "Photos uploaded");
    }

    static Reply dailyCheckIns(Request r) {
        if (!canSee(r.user, r.param("uuid"))) return fail(404, "Client not found");
        JsonArray data = new JsonArray();
        String first = null, last = null;
        for (JsonElement e : entries("daily_checkins", r.param("uuid"))) {
            data.add(e);
            for (JsonElement f : e.getAsJsonObject().getAsJsonArray("fields")) {
                if (!str(f.getAsJsonObject(), "type").equals("weight")) continue;
                if (last == null) last = str(f.getAsJsonObject(), "value");
                first = str(f.getAsJsonObject(), "value");
            }
        }
        JsonObject weights = new JsonObject();
        weights.addProperty("start_weight", first == null ? "" : first);
        weights.addProperty("current_weight", last == null ? "" : last);
        weights.addProperty("weight_unit", "kg");
        return ok(data).with("otherdetails", weights);
    }

    static Reply submitDaily(Request r) {
        JsonObject entry = submit(r, "daily_checkins");
        return entry == null ? fail(422, "The form or its answers are missing") : ok(entry, "Daily check-in saved");
    }
}
