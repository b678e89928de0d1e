// Stand-in for the app's REST server: the answer to each path (see RestServer).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.UUID;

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
import static server.RestServer.page;
import static server.RestServer.str;

final class Routes {
    private Routes() {}

    static Reply route(Request r) {
        // New API
        if (r.is("GET v1/exercise")) return exercises(r);
        if (r.is("GET v1/tags")) return tags(r);
        if (r.is("GET v1/workoutprogram")) return programs(r);
        if (r.is("POST v1/workoutprogram")) return createProgram(r);
        if (r.is("POST v1/workoutprogram/assign")) return assignProgram(r, true);
        if (r.is("POST v1/workoutprogram/removeassign")) return assignProgram(r, false);
        if (r.is("GET v1/workoutprogram/getassignedprogram/{user}")) return assignedPrograms(r);
        if (r.is("GET v1/workoutprogram/{uuid}")) return program(r);
        if (r.is("PUT v1/workoutprogram/{uuid}")) return updateProgram(r);
        if (r.is("DELETE v1/workoutprogram/{uuid}")) return deleteProgram(r);
        if (r.is("POST v1/media")) return addMedia(r);
        if (r.is("DELETE v1/media/{uuid}")) return deleteMedia(r);
        if (r.is("GET v1/workoutday/users/savedworkout")) return Logs.savedWorkouts(r);
        if (r.is("GET v1/workoutday/{uuid}")) return Logs.workoutDay(r);
        if (r.is("POST v1/workoutlog")) return Logs.logWorkout(r);
        if (r.is("PUT v1/workoutlog/{id}")) return Logs.updateLog(r);
        if (r.is("GET v1/workoutlog")) return Logs.workoutLog(r);
        if (r.is("POST v1/workoutlog/removeworkoutlog")) return Logs.removeLog(r, r.get("workoutlogid"));
        if (r.is("GET v1/workoutlog/loghistory")) return Logs.history(r);
        if (r.is("GET v1/workoutlog/logbook")) return Logs.logbook(r);
        if (r.is("GET v1/workoutlog/previousworkoutlog")) return Logs.previous(r);
        // Old API
        if (r.is("GET app/modules")) return ok(RestServer.db.getAsJsonObject("settings").get("modules"));
        if (r.is("GET app/foods")) return foods(r);
        if (r.is("POST app/plans/assign")) return assignPlan(r);
        if (r.is("GET app/plans")) return plans(r);
        if (r.is("GET app/plans/{uuid}")) return plan(r);
        if (r.is("POST app/plans")) return savePlan(r);
        if (r.is("GET app/vault")) return vault(r);
        if (r.is("POST app/vault/{uuid}/move")) return moveVaultItem(r);
        if (r.is("DELETE app/vault/{uuid}")) return deleteVaultItem(r);
        if (r.is("GET app/clients")) return clients(r);
        if (r.is("GET app/clients/{uuid}")) return client(r);
        if (r.is("POST app/clients/{uuid}/{kind}")) return saveNotes(r);
        if (r.is("GET app/checkins/{uuid}")) return checkIn(r, find("checkins", "uuid", r.param("uuid")));
        if (r.is("GET app/qna/{uuid}")) return checkIn(r, qna(r));
        if (r.is("GET app/checkins")) return CheckIns.checkIns(r);
        if (r.is("POST app/checkins")) return CheckIns.submitCheckIn(r);
        if (r.is("DELETE app/checkins/{uuid}")) return CheckIns.delete(r);
        if (r.is("POST app/checkins/{uuid}/complete")) return CheckIns.complete(r);
        if (r.is("POST app/checkins/{uuid}/photos")) return CheckIns.addPhotos(r);
        if (r.is("GET app/checkinforms/{uuid}")) return CheckIns.form(r);
        if (r.is("GET app/dailycheckins/{uuid}")) return CheckIns.dailyCheckIns(r);
        if (r.is("POST app/dailycheckins")) return CheckIns.submitDaily(r);
        if (r.is("GET app/progressphotos/{uuid}")) return progressPhotos(r);
        if (r.is("POST app/progressphotos/delete")) return deletePhoto(r);
        if (r.is("GET app/chat/{uuid}")) return Chat.history(r);
        if (r.is("POST app/chat/{uuid}")) return Chat.send(r);
        if (r.is("DELETE app/chat/message/{id}")) return Chat.delete(r);
        if (r.is("POST app/chat/message/{id}/unread")) return Chat.markUnread(r);
        if (r.is("GET app/workoutlogs/{user}/{id}")) return Logs.oldLogDetails(r);
        if (r.is("POST app/workoutlogs/delete")) return Logs.removeLog(r, r.get("workout_log_id"));
        if (r.is("POST app/events")) return saveEvent(r);
        if (r.is("GET app/events")) return events(r);
        if (r.is("GET app/events/types")) return ok(RestServer.db.getAsJsonObject("settings").get("event_types"));
        return fail(404, "Page not found");
    }

    //                               //
    // Sign-in and users             //
    //                               //

    static Reply login(Request r) {
        for (JsonElement e : list("users")) {
            JsonObject user = e.getAsJsonObject();
            if (str(user, "email").equalsIgnoreCase(r.get("email").trim()) && str(user, "password").equals(r.get("password"))) {
                String token = UUID.randomUUID().toString();
                RestServer.tokens.put(token, str(user, "uuid"));
                JsonObject data = publicUser(user);
                data.addProperty("user_token", token);
                return ok(data, "Signed in");
            }
        }
        return fail(422, "Invalid email or password");
    }

    static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    private static Reply client(Request r) {
        JsonObject user = find("users", "uuid", r.param("uuid"));
        if (user == null || !canSee(r.user, r.param("uuid"))) return fail(404, "Client not found");
        return ok(publicUser(user));
    }

    private static Reply clients(Request r) {
        JsonArray mine = new JsonArray();
        for (JsonElement e : list("users")) {
            JsonObject user = e.getAsJsonObject();
            if (isCoach(r.user) && str(user, "coach_uuid").equals(str(r.user, "uuid"))) mine.add(publicUser(user));
        }
        return mine.isEmpty() ? fail(404, "No clients found") : ok(mine);
    }

    private static Reply saveNotes(Request r) {
        JsonObject user = find("users", "uuid", r.param("uuid"));
        if (user == null || !isCoach(r.user) || !canSee(r.user, r.param("uuid"))) return fail(404, "Client not found");
        String kind = r.param("kind");
        if (!kind.equals("notes") && !kind.equals("cardionotes")) return fail(404, "Page not found");
        user.addProperty(kind.equals("notes") ? "coach_notes" : "cardio_notes", r.get("notes"));
        return ok(publicUser(user), "Saved successfully");
    }

    //                               //
    // Exercises, tags, programs     //
    //                               //

    private static boolean hasTag(JsonObject item, String tags) {
        JsonArray own = item.getAsJsonArray("tags");
        if (own == null) return false;
        for (String wanted : tags.split(",")) {
            for (JsonElement t : own) {
                if (!wanted.trim().isEmpty() && t.getAsString().equalsIgnoreCase(wanted.trim())) return true;
            }
        }
        return false;
    }

    private static boolean matches(JsonObject item, String type, String search) {
        if (search.isEmpty() || type.isEmpty()) return true;
        if (type.equals("tag")) return hasTag(item, search);
        return str(item, "title").toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT));
    }

    private static Reply exercises(Request r) {
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement e : list("exercises")) {
            if (matches(e.getAsJsonObject(), r.get("type"), r.get("search"))) found.add(e);
        }
        JsonObject result = page(found, r.getInt("page", 1), r.getInt("perpage", 20), "exercises");
        // A search with no match gets an empty first page; paging past the end is "not found".
        boolean searchFirstPage = !r.get("search").isEmpty() && r.getInt("page", 1) == 1;
        if (result.getAsJsonArray("exercises").isEmpty() && !searchFirstPage) return fail(404, "No exercises found");
        return ok(result);
    }

    private static Reply tags(Request r) {
        TreeSet<String> all = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (String name : new String[]{"exercises", "programs"}) {
            for (JsonElement e : list(name)) {
                JsonArray tags = e.getAsJsonObject().getAsJsonArray("tags");
                if (tags != null) tags.forEach(t -> all.add(t.getAsString()));
            }
        }
        List<JsonElement> found = new ArrayList<>();
        String search = r.get("search").toLowerCase(Locale.ROOT);
        for (String tag : all) {
            if (tag.toLowerCase(Locale.ROOT).contains(search)) found.add(new JsonPrimitive(tag));
        }
        JsonObject result = page(found, r.getInt("page", 1), r.getInt("perpage", 12), "tags");
        return ok(result.getAsJsonArray("tags").isEmpty() ? new JsonArray() : result);
    }

    static boolean assigned(String userUuid, String programUuid) {
        for (JsonElement e : list("assignments")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "user_uuid").equals(userUuid) && str(a, "program_uuid").equals(programUuid)) return true;
        }
        return false;
    }

    /** A coach sees the programs they made, a client those assigned to them. */
    static boolean canSeeProgram(JsonObject user, JsonObject program) {
        return str(program, "user_uuid").equals(str(user, "uuid")) || assigned(str(user, "uuid"), str(program, "uuid"));
    }

    private static JsonObject summary(JsonObject program) {
        JsonObject s = new JsonObject();
        for (String key : new String[]{"uuid", "title", "type", "tags", "media", "user_uuid", "created_at", "updated_at"}) {
            s.add(key, program.has(key) ? program.get(key) : JsonNull.INSTANCE);
        }
        JsonArray days = program.getAsJsonArray("workout_days");
        s.addProperty("days", days == null ? 0 : days.size());
        return s;
    }

    private static Reply programs(Request r) {
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement e : list("programs")) {
            JsonObject p = e.getAsJsonObject();
            if (canSeeProgram(r.user, p) && matches(p, r.get("type"), r.get("search"))) found.add(summary(p));
        }
        JsonObject result = page(found, r.getInt("page", 1), r.getInt("perpage", 10), "workout_plan");
        // As for exercises, a search with no match gets an empty first page.
        boolean searchFirstPage = !r.get("search").isEmpty() && r.getInt("page", 1) == 1;
        if (result.getAsJsonArray("workout_plan").isEmpty() && !searchFirstPage) return fail(404, "No workout programs found");
        return ok(result);
    }

    private static JsonObject ownProgram(Request r) {
        JsonObject p = find("programs", "uuid", r.param("uuid"));
        return p != null && str(p, "user_uuid").equals(str(r.user, "uuid")) ? p : null;
    }

    private static Reply program(Request r) {
        JsonObject p = find("programs", "uuid", r.param("uuid"));
        if (p == null || !canSeeProgram(r.user, p)) return fail(404, "Workout program not found");
        JsonObject data = new JsonObject();
        data.add("workout_plan", p);
        // The unit stored for the plan's user (user_uuid, else the asker): 0 kg, 1 lbs; none lets
        // the app offer the switch.
        JsonObject user = canSee(r.user, r.get("user_uuid")) ? find("users", "uuid", r.get("user_uuid")) : r.user;
        data.add("default_weight_unit", user.has("default_weight_unit") ? user.get("default_weight_unit") : JsonNull.INSTANCE);
        return ok(data);
    }

    private static JsonArray tagList(String tags) {
        JsonArray array = new JsonArray();
        for (String t : tags.split(",")) {
            if (!t.trim().isEmpty()) array.add(t.trim());
        }
        return array;
    }

    private static void setProgramFields(JsonObject p, Request r) {
        int typeId = r.getInt("type", 2);
        JsonObject type = new JsonObject();
        type.addProperty("id", typeId);
        type.addProperty("name", typeId == 1 ? "Detailed" : typeId == 3 ? "PDF" : "Simple");
        p.add("type", type);
        p.addProperty("title", r.get("title").trim());
        p.add("tags", tagList(r.get("tags")));
        p.addProperty("short_desc", r.get("short_desc"));
        p.addProperty("long_desc", r.get("long_desc"));
        p.addProperty("updated_at", now());
    }

    private static Reply createProgram(Request r) {
        if (!isCoach(r.user)) return fail(403, "Only coaches can create programs");
        if (r.get("title").trim().isEmpty()) return fail(422, "The title field is required");
        JsonObject p = new JsonObject();
        p.addProperty("uuid", newId("prog"));
        p.addProperty("user_uuid", str(r.user, "uuid"));
        p.addProperty("created_at", now());
        setProgramFields(p, r);
        p.add("media", new JsonArray());
        p.add("workout_days", new JsonArray());
        keepUploads(r, p);
        list("programs").add(p);
        JsonObject data = new JsonObject();
        data.add("workout_plan", p);
        return ok(data, "Workout program created");
    }

    private static Reply updateProgram(Request r) {
        JsonObject p = ownProgram(r);
        if (p == null) return fail(404, "Workout program not found");
        if (r.get("title").trim().isEmpty()) return fail(422, "The title field is required");
        setProgramFields(p, r);
        JsonObject data = new JsonObject();
        data.add("workout_plan", p);
        return ok(data, "Workout program updated");
    }

    private static Reply deleteProgram(Request r) {
        JsonObject p = ownProgram(r);
        if (p == null) return fail(404, "Workout program not found");
        for (JsonElement m : p.getAsJsonArray("media")) RestServer.dropFile(str(m.getAsJsonObject(), "file_url"));
        RestServer.remove("programs", "uuid", str(p, "uuid"));
        list("assignments").asList().removeIf(a -> str(a.getAsJsonObject(), "program_uuid").equals(str(p, "uuid")));
        return ok(JsonNull.INSTANCE, "Workout program deleted");
    }

    // Uploaded files become the program's media.
    private static void keepUploads(Request r, JsonObject program) {
        for (RestServer.Upload u : r.uploads) {
            String uuid = newId("media");
            String url = RestServer.storeFile(uuid, u.fileName, u.bytes);
            JsonObject m = new JsonObject();
            m.addProperty("uuid", uuid);
            m.addProperty("file_name", u.fileName);
            m.addProperty("file_type", fileType(u.fileName));
            m.addProperty("file_url", url);
            m.addProperty("mobile_file_url", url);
            m.addProperty("parent_type", 1);
            m.addProperty("parent_uuid", str(program, "uuid"));
            m.addProperty("source", "upload");
            m.addProperty("user_uuid", str(r.user, "uuid"));
            m.addProperty("created_at", now());
            program.getAsJsonArray("media").add(m);
        }
    }

    // Media.file_type: 2 video (KIOMediaType.Video), 5 PDF (KIOFileType.PDF), 1 picture, 6 other.
    private static int fileType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (ext.equals("pdf")) return 5;
        if (ext.matches("mp4|mov|m4v|3gp|mkv")) return 2;
        if (ext.matches("jpe?g|png|gif|webp|heic")) return 1;
        return 6;
    }

    private static Reply addMedia(Request r) {
        JsonObject p = find("programs", "uuid", r.get("uuid"));
        if (p == null || !str(p, "user_uuid").equals(str(r.user, "uuid"))) return fail(404, "Workout program not found");
        if (r.uploads.isEmpty()) return fail(422, "No file was uploaded");
        keepUploads(r, p);
        return ok(p.getAsJsonArray("media"), "Media uploaded");
    }

    private static Reply deleteMedia(Request r) {
        for (JsonElement e : list("programs")) {
            JsonObject p = e.getAsJsonObject();
            JsonArray media = p.getAsJsonArray("media");
            for (int i = 0; i < media.size(); i++) {
                JsonObject m = media.get(i).getAsJsonObject();
                if (str(m, "uuid").equals(r.param("uuid")) && str(p, "user_uuid").equals(str(r.user, "uuid"))) {
                    RestServer.dropFile(str(m, "file_url"));
                    media.remove(i);
                    return ok(JsonNull.INSTANCE, "Media deleted");
                }
            }
        }
        return fail(404, "Media not found");
    }

    private static Reply assignProgram(Request r, boolean assign) {
        String userUuid = r.get("user_id");
        JsonObject p = find("programs", "uuid", r.get("program_id"));
        JsonObject client = find("users", "uuid", userUuid);
        if (!isCoach(r.user) || client == null || !canSee(r.user, userUuid)) return fail(404, "Client not found");
        if (p == null) return fail(404, "Workout program not found");
        boolean was = assigned(userUuid, str(p, "uuid"));
        if (assign) {
            if (was) return ok(JsonNull.INSTANCE, "Workout program is already assigned to " + str(client, "name"));
            JsonObject a = new JsonObject();
            a.addProperty("user_uuid", userUuid);
            a.addProperty("program_uuid", str(p, "uuid"));
            list("assignments").add(a);
        } else {
            if (!was) return fail(404, "Workout program is not assigned to user");
            list("assignments").asList().removeIf(a -> str(a.getAsJsonObject(), "user_uuid").equals(userUuid)
                    && str(a.getAsJsonObject(), "program_uuid").equals(str(p, "uuid")));
        }
        return ok(JsonNull.INSTANCE, assign ? "Workout program assigned successfully" : "Workout program removed successfully");
    }

    private static Reply assignedPrograms(Request r) {
        JsonObject user = find("users", "uuid", r.param("user"));
        if (user == null || !canSee(r.user, r.param("user"))) return fail(404, "User not found");
        JsonArray programs = new JsonArray();
        for (JsonElement e : list("assignments")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject p = find("programs", "uuid", str(a, "program_uuid"));
            if (p != null && str(a, "user_uuid").equals(str(user, "uuid"))) {
                JsonObject item = new JsonObject();
                item.addProperty("title", str(p, "title"));
                item.addProperty("uuid", str(p, "uuid"));
                programs.add(item);
            }
        }
        if (programs.isEmpty()) return ok(JsonNull.INSTANCE, "No workout program is assigned to user");
        JsonObject data = new JsonObject();
        data.add("assigned_program", programs);
        data.add("goal_title", user.get("goal_title"));
        data.add("goal_countdown", user.get("goal_countdown"));
        return ok(data);
    }

    //                               //
    // Plans, foods, check-ins       //
    //                               //

    private static Reply assignPlan(Request r) {
        String userUuid = r.get("user_uuid");
        JsonObject client = find("users", "uuid", userUuid);
        if (!isCoach(r.user) || client == null || !canSee(r.user, userUuid)) return fail(404, "Client not found");
        String type = r.get("type");
        String[] keys = switch (type) {
            case "dp" -> new String[]{"diet_plans", "diet_plan_id", "dietplanName", "Nutrition plan"};
            case "sp" -> new String[]{"supplement_plans", "supplement_plan_id", "supplementplanName", "Supplement plan"};
            case "checkin" -> new String[]{"checkin_forms", "check_in_form_id", "checkinName", "Check-in form"};
            case "wp" -> new String[]{"workout_plans", "workout_plan_id", "workoutplanName", "Workout plan"};
            default -> null;
        };
        if (keys == null) return fail(422, "Unknown plan type");
        JsonObject plan = find(keys[0], "uuid", r.get("plan_id"));
        if (plan == null) return fail(404, keys[3] + " not found");
        client.addProperty(keys[1], str(plan, "uuid"));
        client.addProperty(keys[2], str(plan, "title"));
        if (type.equals("checkin") && !r.get("check_in_day").isEmpty()) client.addProperty("check_in_day", r.get("check_in_day"));
        return ok(publicUser(client), keys[3] + " assigned successfully");
    }

    private static String listOf(String type) {
        return switch (type) {
            case "dp" -> "diet_plans";
            case "sp" -> "supplement_plans";
            case "wp" -> "workout_plans";
            case "checkin", "qna" -> "checkin_forms";
            default -> null;
        };
    }

    private static Reply plans(Request r) {
        String name = listOf(r.get("type"));
        if (name == null) return fail(422, "Unknown plan type");
        if (!isCoach(r.user)) return fail(403, "Only coaches have plans");
        JsonArray mine = new JsonArray();
        for (JsonElement e : list(name)) {
            if (str(e.getAsJsonObject(), "user_uuid").equals(str(r.user, "uuid"))) mine.add(e);
        }
        return mine.isEmpty() ? fail(404, "No plans found") : ok(mine);
    }

    // One plan, for its coach and for the client it is assigned to.
    private static Reply plan(Request r) {
        String name = listOf(r.get("type"));
        if (name == null) return fail(422, "Unknown plan type");
        JsonObject plan = find(name, "uuid", r.param("uuid"));
        String uuid = str(plan, "uuid");
        boolean assigned = List.of("diet_plan_id", "supplement_plan_id", "workout_plan_id", "check_in_form_id").stream()
            .anyMatch(key -> str(r.user, key).equals(uuid));
        if (plan == null || !(assigned || str(plan, "user_uuid").equals(str(r.user, "uuid")))) return fail(404, "Plan not found");
        return ok(plan);
    }

    // The sent fields are kept on the plan as they come.
    private static Reply savePlan(Request r) {
        String name = listOf(r.get("type"));
        if (name == null) return fail(422, "Unknown plan type");
        if (!isCoach(r.user)) return fail(403, "Only coaches have plans");
        if (r.get("title").trim().isEmpty()) return fail(422, "The title field is required");
        JsonObject plan = r.get("uuid").isEmpty() ? new JsonObject() : find(name, "uuid", r.get("uuid"));
        if (plan == null || plan.has("user_uuid") && !str(plan, "user_uuid").equals(str(r.user, "uuid"))) return fail(404, "Plan not found");
        if (!plan.has("uuid")) {
            plan.addProperty("uuid", newId("plan"));
            plan.addProperty("user_uuid", str(r.user, "uuid"));
            plan.addProperty("status", "1");
            plan.addProperty("created_on", now().substring(0, 10));
            list(name).add(plan);
        }
        for (String key : r.form.keySet()) {
            if (!key.equals("type") && !key.equals("uuid")) plan.addProperty(key, r.form.get(key));
        }
        plan.addProperty("planName", str(plan, "title"));
        return ok(plan, "Plan saved successfully");
    }

    // A folder's items ("" for the top); a client sees their coach's vault.
    private static Reply vault(Request r) {
        String owner = isCoach(r.user) ? str(r.user, "uuid") : str(r.user, "coach_uuid");
        JsonArray items = new JsonArray();
        for (JsonElement e : list("vault")) {
            JsonObject item = e.getAsJsonObject();
            if (str(item, "user_uuid").equals(owner) && str(item, "folder_uuid").equals(r.get("folder"))) items.add(item);
        }
        return items.isEmpty() ? fail(404, "No items found") : ok(items);
    }

    private static JsonObject ownVaultItem(Request r, String uuid) {
        JsonObject item = find("vault", "uuid", uuid);
        return item != null && str(item, "user_uuid").equals(str(r.user, "uuid")) ? item : null;
    }

    // Into one of the coach's folders.
    private static Reply moveVaultItem(Request r) {
        JsonObject item = ownVaultItem(r, r.param("uuid"));
        JsonObject folder = ownVaultItem(r, r.get("folder"));
        if (item == null || folder == null || !str(folder, "type").equals("folder")) return fail(404, "Item or folder not found");
        item.addProperty("folder_uuid", str(folder, "uuid"));
        return ok(item, "Item moved");
    }

    private static Reply deleteVaultItem(Request r) {
        if (ownVaultItem(r, r.param("uuid")) == null) return fail(404, "Item not found");
        RestServer.remove("vault", "uuid", r.param("uuid"));
        return ok(JsonNull.INSTANCE, "Item deleted");
    }

    private static Reply foods(Request r) {
        boolean mine = r.getInt("my_foods", 0) == 1;
        String search = r.get("search").trim().toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonElement e : list("foods")) {
            JsonObject f = e.getAsJsonObject();
            boolean own = str(f, "user_uuid").equals(str(r.user, "uuid"));
            boolean visible = mine ? own : (own || !f.has("user_uuid"));
            if (visible && (mine || !search.isEmpty()) && str(f, "name").toLowerCase(Locale.ROOT).contains(search)) found.add(f);
        }
        return found.isEmpty() ? fail(404, "No foods found") : ok(found);
    }

    private static JsonObject qna(Request r) {
        JsonObject byId = find("checkins", "uuid", r.param("uuid"));
        if (byId != null) return byId;
        for (JsonElement e : list("checkins")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "form_uuid").equals(r.param("uuid")) && str(c, "user_uuid").equals(r.get("user_uuid"))) return c;
        }
        return null;
    }

    private static Reply checkIn(Request r, JsonObject checkIn) {
        if (checkIn == null || !canSee(r.user, str(checkIn, "user_uuid"))) return fail(404, "Check-in not found");
        JsonObject data = checkIn.deepCopy();
        JsonArray photos = new JsonArray();
        for (JsonElement p : checkIn.getAsJsonArray("photos")) photos.add(str(p.getAsJsonObject(), "photo"));
        data.add("photos", photos);
        data.add("thumbPhotos", photos.deepCopy());
        data.add("videos", new JsonArray());
        return ok(data);
    }

    // The photos of a client's check-ins, one group per check-in, newest first.
    private static Reply progressPhotos(Request r) {
        if (!canSee(r.user, r.param("uuid"))) return fail(404, "Client not found");
        List<JsonObject> checkIns = new ArrayList<>();
        for (JsonElement e : list("checkins")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "user_uuid").equals(r.param("uuid")) && !c.getAsJsonArray("photos").isEmpty()) checkIns.add(c);
        }
        checkIns.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        JsonArray groups = new JsonArray();
        for (JsonObject c : checkIns) {
            JsonArray group = new JsonArray();
            for (JsonElement p : c.getAsJsonArray("photos")) {
                JsonObject item = new JsonObject();
                item.addProperty("photo", str(p.getAsJsonObject(), "photo"));
                item.addProperty("type", str(p.getAsJsonObject(), "type"));
                item.addProperty("checkin_id", str(c, "uuid"));
                item.addProperty("date", str(c, "date"));
                group.add(item);
            }
            groups.add(group);
        }
        return groups.isEmpty() ? fail(404, "No progress photos found") : ok(groups);
    }

    private static Reply deletePhoto(Request r) {
        JsonObject c = find("checkins", "uuid", r.get("template_id"));
        if (c == null || !canSee(r.user, str(c, "user_uuid"))) return fail(404, "Check-in not found");
        JsonArray photos = c.getAsJsonArray("photos");
        for (int i = 0; i < photos.size(); i++) {
            String url = str(photos.get(i).getAsJsonObject(), "photo");
            if (!r.get("image_id").isEmpty() && url.endsWith("/" + r.get("image_id"))) {
                photos.remove(i);
                RestServer.dropFile(url);
                return ok(JsonNull.INSTANCE, "Photo deleted");
            }
        }
        return fail(404, "Photo not found");
    }

    // The events of the user in user_uuid (the signed-in one when empty) that the caller may see.
    private static Reply events(Request r) {
        String user = r.get("user_uuid").isEmpty() ? str(r.user, "uuid") : r.get("user_uuid");
        if (!canSee(r.user, user)) return fail(404, "Client not found");
        boolean own = str(r.user, "uuid").equals(user);
        JsonArray found = new JsonArray();
        for (JsonElement e : list("events")) {
            JsonObject event = e.getAsJsonObject();
            boolean mine = isCoach(r.user) && own ? str(event, "coach_uuid").equals(user) : str(event, "user_uuid").equals(user);
            if (mine) found.add(event);
        }
        return ok(found);
    }

    private static Reply saveEvent(Request r) {
        JsonObject event = r.get("uuid").isEmpty() ? null : find("events", "uuid", r.get("uuid"));
        if (!r.get("uuid").isEmpty() && event == null) return fail(404, "Event not found");
        if (r.get("title").trim().isEmpty()) return fail(422, "The title field is required");
        if (event == null) {
            event = new JsonObject();
            event.addProperty("uuid", newId("event"));
            event.addProperty("coach_uuid", str(r.user, "uuid"));
            event.addProperty("created_at", now());
            list("events").add(event);
        }
        for (String key : r.form.keySet()) {
            if (!key.equals("uuid") && !key.equals("coach_uuid") && !key.equals("created_at")) event.addProperty(key, r.form.get(key));
        }
        event.addProperty("updated_at", now());
        return ok(event, "Event saved");
    }

    static JsonElement parse(String json) {
        try {
            return JsonParser.parseString(json);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
