// Stand-in for the app's REST server: workout logs, and what is computed from them (history,
// previous logs, logbook, saved workouts). See RestServer.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.RestServer.Reply;
import static server.RestServer.Request;
import static server.RestServer.canSee;
import static server.RestServer.fail;
import static server.RestServer.find;
import static server.RestServer.list;
import static server.RestServer.newId;
import static server.RestServer.now;
import static server.RestServer.ok;
import static server.RestServer.page;
import static server.RestServer.str;

final class Logs {
    private Logs() {}

    private static final String[] SECTIONS = {"warmup", "workout", "cooldown"};

    //                               //
    // Keeping logs                  //
    //                               //

    static Reply logWorkout(Request r) {
        JsonElement exercises = Routes.parse(r.get("exercise_list"));
        if (exercises == null || !exercises.isJsonObject()) return fail(422, "The exercise list is not valid");
        JsonObject log = new JsonObject();
        log.addProperty("logid", newId("log"));
        log.addProperty("user_uuid", str(r.user, "uuid"));
        log.addProperty("created_at", now());
        log.addProperty("program_type", r.get("program_type"));
        setFields(log, r, exercises.getAsJsonObject());
        if (str(log, "log_date").isEmpty()) log.addProperty("log_date", now());
        list("logs").add(log);
        if (r.get("save_workout").equals("1")) {
            JsonObject saved = new JsonObject();
            String uuid = newId("saved");
            saved.addProperty("uuid", uuid);
            saved.addProperty("title", str(log, "workout_name"));
            saved.addProperty("plan_uuid", str(log, "plan_uuid"));
            saved.addProperty("user_uuid", str(log, "user_uuid"));
            saved.addProperty("created_at", now());
            JsonObject day = new JsonObject();
            day.addProperty("uuid", str(log, "workout_uuid").isEmpty() ? uuid : str(log, "workout_uuid"));
            day.addProperty("title", str(log, "workout_name"));
            day.addProperty("is_template", 1);
            day.add("exercise_list", exerciseList(log, false));
            saved.add("workout_day", day);
            list("saved_workouts").add(saved);
        }
        JsonObject data = new JsonObject();
        data.addProperty("logid", str(log, "logid"));
        return ok(data, "Workout logged successfully");
    }

    private static void setFields(JsonObject log, Request r, JsonObject exercises) {
        for (String key : new String[]{"workout_uuid", "plan_uuid", "workout_name", "notes", "log_date"}) {
            if (r.form.containsKey(key)) log.addProperty(key, r.get(key));
        }
        for (String key : new String[]{"difficulty_level", "total_time"}) {
            if (r.form.containsKey(key)) log.addProperty(key, r.getInt(key, 0));
        }
        if (exercises != null) log.add("exercises", exercises);
    }

    static Reply updateLog(Request r) {
        JsonObject log = find("logs", "logid", r.param("id"));
        if (log == null || !canSee(r.user, str(log, "user_uuid"))) return fail(404, "Workout log not found");
        JsonElement exercises = r.form.containsKey("exercise_list") ? Routes.parse(r.get("exercise_list")) : null;
        if (r.form.containsKey("exercise_list") && (exercises == null || !exercises.isJsonObject())) {
            return fail(422, "The exercise list is not valid");
        }
        setFields(log, r, exercises == null ? null : exercises.getAsJsonObject());
        return ok(workoutLogView(log), "Workout updated successfully");
    }

    private static JsonObject ownLog(Request r, String userUuid, String logId) {
        JsonObject log = find("logs", "logid", logId);
        if (log == null || !str(log, "user_uuid").equals(userUuid) || !canSee(r.user, userUuid)) return null;
        return log;
    }

    static Reply removeLog(Request r, String logId) {
        JsonObject log = find("logs", "logid", logId);
        if (log == null || !canSee(r.user, str(log, "user_uuid"))) return fail(404, "Workout log not found");
        if (r.form.containsKey("user_id") && !str(log, "user_uuid").equals(r.get("user_id"))) return fail(404, "Workout log not found");
        RestServer.remove("logs", "logid", logId);
        return ok(JsonNull.INSTANCE, "Workout log deleted");
    }

    static Reply workoutLog(Request r) {
        JsonObject log = ownLog(r, r.get("user_id"), r.get("workoutlogid"));
        return log == null ? fail(404, "Workout log not found") : ok(workoutLogView(log));
    }

    private static JsonObject workoutLogView(JsonObject log) {
        JsonObject view = new JsonObject();
        for (String key : new String[]{"logid", "log_date", "workout_uuid", "user_uuid", "plan_uuid", "workout_name", "difficulty_level", "notes", "total_time"}) {
            view.add(key, log.has(key) ? log.get(key) : JsonNull.INSTANCE);
        }
        view.add("exercise_list", exerciseList(log, true));
        return view;
    }

    //                               //
    // Reading logs                  //
    //                               //

    /** The logged items of one section (the workout section holds groups of them). */
    private static List<JsonObject> entries(JsonObject log, String section) {
        List<JsonObject> result = new ArrayList<>();
        JsonObject exercises = log.getAsJsonObject("exercises");
        JsonArray items = exercises == null ? null : exercises.getAsJsonArray(section);
        if (items == null) return result;
        for (JsonElement e : items) {
            if (e.isJsonArray()) {
                for (JsonElement inner : e.getAsJsonArray()) if (inner.isJsonObject()) result.add(inner.getAsJsonObject());
            } else if (e.isJsonObject()) result.add(e.getAsJsonObject());
        }
        return result;
    }

    private static List<JsonObject> allEntries(JsonObject log) {
        List<JsonObject> result = new ArrayList<>();
        for (String section : SECTIONS) result.addAll(entries(log, section));
        return result;
    }

    /** The logged sets, without empty strings (numbers are parsed from them). */
    private static JsonArray sets(JsonObject entry) {
        JsonArray result = new JsonArray();
        JsonElement data = entry.get("logged_data");
        if (data == null || !data.isJsonArray()) return result;
        for (JsonElement set : data.getAsJsonArray()) {
            if (!set.isJsonObject()) continue;
            JsonObject clean = new JsonObject();
            for (Map.Entry<String, JsonElement> field : set.getAsJsonObject().entrySet()) {
                JsonElement v = field.getValue();
                if (!(v.isJsonPrimitive() && v.getAsString().isEmpty())) clean.add(field.getKey(), v);
            }
            result.add(clean);
        }
        return result;
    }

    static JsonObject findDay(String uuid) {
        if (uuid == null || uuid.isEmpty()) return null;
        for (JsonElement p : list("programs")) {
            JsonArray days = p.getAsJsonObject().getAsJsonArray("workout_days");
            if (days == null) continue;
            for (JsonElement d : days) if (str(d.getAsJsonObject(), "uuid").equals(uuid)) return d.getAsJsonObject();
        }
        for (JsonElement s : list("saved_workouts")) {
            JsonObject day = s.getAsJsonObject().getAsJsonObject("workout_day");
            if (str(day, "uuid").equals(uuid) || str(s.getAsJsonObject(), "uuid").equals(uuid)) return day;
        }
        return null;
    }

    private static JsonObject withLog(JsonObject exercise, JsonObject entry, boolean logged) {
        JsonObject copy = exercise.deepCopy();
        copy.remove("logged_data");
        if (logged && entry != null) {
            copy.add("logged_data", sets(entry));
            copy.add("is_logged", entry.has("is_logged") ? entry.get("is_logged") : JsonNull.INSTANCE);
            copy.addProperty("user_notes", str(entry, "notes"));
        }
        return copy;
    }

    // An exercise the day doesn't hold (added or swapped while logging), from the library.
    private static JsonObject fromEntry(JsonObject entry) {
        JsonObject ex = new JsonObject();
        JsonObject library = find("exercises", "uuid", str(entry, "exercise_uuid"));
        if (library != null) {
            for (String key : new String[]{"media", "tags", "bodypart", "sets", "reps", "kcal", "distance", "distance_unit", "time_period"}) {
                if (library.has(key)) ex.add(key, library.get(key));
            }
        }
        ex.addProperty("uuid", str(entry, "workout_exercise_uuid"));
        ex.addProperty("exercise_uuid", str(entry, "exercise_uuid"));
        ex.addProperty("exercise_name", str(entry, "exercise_name"));
        ex.add("exercise_type", entry.get("exercise_type"));
        return ex;
    }

    /**
     * The log as the day's exercise groups: each group with a logged exercise, then each logged
     * exercise the day doesn't hold as a group of its own. With logged, the sets are attached.
     */
    static JsonObject exerciseList(JsonObject log, boolean logged) {
        JsonObject day = findDay(str(log, "workout_uuid"));
        JsonObject out = new JsonObject();
        for (String section : SECTIONS) {
            List<JsonObject> entries = entries(log, section);
            Map<String, JsonObject> byUuid = new LinkedHashMap<>();
            for (JsonObject e : entries) byUuid.put(str(e, "workout_exercise_uuid"), e);
            Set<String> used = new HashSet<>();
            JsonArray groups = new JsonArray();
            JsonArray dayGroups = day == null ? null : day.getAsJsonObject("exercise_list").getAsJsonArray(section);
            if (dayGroups != null) {
                for (JsonElement g : dayGroups) {
                    JsonArray list = new JsonArray();
                    boolean any = false;
                    for (JsonElement ex : g.getAsJsonObject().getAsJsonArray("list")) {
                        JsonObject entry = byUuid.get(str(ex.getAsJsonObject(), "uuid"));
                        any |= entry != null;
                        list.add(withLog(ex.getAsJsonObject(), entry, logged));
                        if (entry != null) used.add(str(entry, "workout_exercise_uuid"));
                    }
                    if (!any) continue;
                    JsonObject group = new JsonObject();
                    group.addProperty("type", str(g.getAsJsonObject(), "type"));
                    group.add("list", list);
                    groups.add(group);
                }
            }
            for (JsonObject e : entries) {
                if (used.contains(str(e, "workout_exercise_uuid"))) continue;
                JsonArray list = new JsonArray();
                list.add(withLog(fromEntry(e), e, logged));
                JsonObject group = new JsonObject();
                group.addProperty("type", "normal");
                group.add("list", list);
                groups.add(group);
            }
            out.add(section, groups);
        }
        return out;
    }

    private static List<JsonObject> logsOf(String userUuid) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : list("logs")) {
            if (str(e.getAsJsonObject(), "user_uuid").equals(userUuid)) result.add(e.getAsJsonObject());
        }
        result.sort((a, b) -> str(b, "log_date").compareTo(str(a, "log_date")));
        return result;
    }

    // "MM/yyyy": the month's logs, oldest first.
    static Reply history(Request r) {
        String user = r.get("user_id");
        String[] month = r.get("month").split("/");
        if (!canSee(r.user, user) || month.length != 2) return fail(422, "The month must be MM/yyyy");
        String prefix = month[1] + "-" + month[0];
        JsonArray result = new JsonArray();
        List<JsonObject> logs = logsOf(user);
        for (int i = logs.size() - 1; i >= 0; i--) {
            JsonObject log = logs.get(i);
            if (!str(log, "log_date").startsWith(prefix)) continue;
            JsonObject item = new JsonObject();
            for (String key : new String[]{"logid", "user_uuid", "workout_uuid", "workout_name", "plan_uuid"}) item.addProperty(key, str(log, key));
            item.addProperty("workoutplan_name", str(find("programs", "uuid", str(log, "plan_uuid")), "title"));
            item.addProperty("created_at", str(log, "log_date"));
            result.add(item);
        }
        return ok(result);
    }

    // The sets last logged for each exercise of the day.
    static Reply previous(Request r) {
        String user = r.get("user_id");
        if (!canSee(r.user, user)) return fail(404, "User not found");
        JsonArray result = new JsonArray();
        for (JsonObject log : logsOf(user)) {
            if (r.get("workout_uuid").isEmpty() || !str(log, "workout_uuid").equals(r.get("workout_uuid"))) continue;
            for (JsonObject entry : allEntries(log)) {
                JsonObject item = new JsonObject();
                item.addProperty("workout_exercise_uuid", str(entry, "workout_exercise_uuid"));
                item.add("logged_data", sets(entry));
                item.add("achievement", records(user, str(entry, "exercise_uuid")));
                result.add(item);
            }
            break;
        }
        return ok(result);
    }

    /**
     * The user's bests on one exercise over all of their logs, one record per kind the sets hold:
     * the set with the most volume (weight x reps), the heaviest set, the most reps, kcal,
     * distance and time. The log screen compares the sets being logged with these.
     */
    private static JsonArray records(String userUuid, String exerciseUuid) {
        JsonObject volume = null, weight = null, reps = null, kcal = null, distance = null, time = null;
        for (JsonObject log : logsOf(userUuid)) {
            for (JsonObject entry : allEntries(log)) {
                if (exerciseUuid.isEmpty() || !str(entry, "exercise_uuid").equals(exerciseUuid)) continue;
                for (JsonElement s : sets(entry)) {
                    JsonObject set = s.getAsJsonObject();
                    if (volumeOf(set) > (volume == null ? 0 : volumeOf(volume))) volume = set;
                    if (num(set, "weight") > (weight == null ? 0 : num(weight, "weight"))) weight = set;
                    if (num(set, "reps") > (reps == null ? 0 : num(reps, "reps"))) reps = set;
                    if (num(set, "kcal") > (kcal == null ? 0 : num(kcal, "kcal"))) kcal = set;
                    if (num(set, "distance") > (distance == null ? 0 : num(distance, "distance"))) distance = set;
                    if (num(set, "log_time") > (time == null ? 0 : num(time, "log_time"))) time = set;
                }
            }
        }
        JsonArray result = new JsonArray();
        if (volume != null) result.add(record("max_set_volume", volume, "weight", "reps"));
        if (weight != null) result.add(record("max_weight", weight, "weight", "reps"));
        if (reps != null) result.add(record("max_reps", reps, "reps"));
        if (kcal != null) result.add(record("max_kcal", kcal, "kcal"));
        if (distance != null) result.add(record("max_distance", distance, "distance"));
        if (time != null) result.add(record("max_time", time, "log_time"));
        return result;
    }

    private static double volumeOf(JsonObject set) {
        return num(set, "weight") * num(set, "reps");
    }

    // Whole numbers for distance and time (the app reads them as Int), the rest as logged.
    private static JsonObject record(String type, JsonObject set, String... keys) {
        JsonObject record = new JsonObject();
        record.addProperty("type", type);
        for (String key : keys) {
            if (key.equals("distance") || key.equals("log_time")) record.addProperty(key, (long) num(set, key));
            else if (key.equals("weight")) record.addProperty(key, num(set, key));
            else record.addProperty(key, str(set, key));
        }
        return record;
    }

    private static double num(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void point(Map<String, JsonArray> graphs, String title, String label, double value, String date) {
        if (value <= 0) return;
        JsonObject p = new JsonObject();
        p.addProperty("label", label);
        p.addProperty("value", String.valueOf(Math.round(value * 100) / 100.0));
        p.addProperty("date", date);
        graphs.computeIfAbsent(title, k -> new JsonArray()).add(p);
    }

    /**
     * One exercise's history: per log (newest first) its sets, and chart points for max weight
     * and volume (kg; ticked sets only, as the logged workout counts it), reps, kcal, distance and
     * time; filter "three_months", "year" or "custom" (startdate..enddate, yyyy-MM-dd).
     */
    static Reply logbook(Request r) {
        String user = r.get("user_id");
        if (!canSee(r.user, user)) return fail(404, "User not found");
        String exercise = r.get("exercise_uuid");
        String from = "", to = "9999";
        switch (r.get("filter")) {
            case "three_months" -> from = LocalDate.now().minusMonths(3).toString();
            case "year" -> from = LocalDate.now().minusYears(1).toString();
            case "custom" -> {
                from = r.get("startdate");
                to = r.get("enddate").isEmpty() ? to : r.get("enddate") + " 99";
            }
            default -> { }
        }
        Map<String, JsonArray> graphs = new LinkedHashMap<>();
        JsonArray logged = new JsonArray();
        JsonArray workouts = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonObject log : logsOf(user)) {
            String date = str(log, "log_date");
            for (JsonObject entry : allEntries(log)) {
                if (!exercise.isEmpty() && !str(entry, "exercise_uuid").equals(exercise)) continue;
                if (seen.add(str(log, "workout_uuid") + "|" + str(log, "workout_name"))) {
                    JsonObject w = new JsonObject();
                    w.addProperty("workout_name", str(log, "workout_name"));
                    w.addProperty("workout_uuid", str(log, "workout_uuid"));
                    workouts.add(w);
                }
                boolean inWorkout = r.get("workout_uuid").isEmpty() || str(log, "workout_uuid").equals(r.get("workout_uuid"));
                if (!inWorkout || date.compareTo(from) < 0 || date.compareTo(to) > 0) continue;
                JsonObject item = withLog(fromEntry(entry), entry, true);
                item.addProperty("workout_uuid", str(log, "workout_uuid"));
                item.addProperty("workout_name", str(log, "workout_name"));
                item.addProperty("created_at", date);
                logged.add(item);
                double maxWeight = 0, volume = 0, reps = 0, kcal = 0, distance = 0, time = 0;
                for (JsonElement s : item.getAsJsonArray("logged_data")) {
                    JsonObject set = s.getAsJsonObject();
                    double kg = num(set, "weight") * (num(set, "weight_unit") == 1 ? 0.45359237 : 1);
                    maxWeight = Math.max(maxWeight, kg);
                    if (num(set, "is_logged") == 1) volume += kg * num(set, "reps");
                    reps += num(set, "reps");
                    kcal += num(set, "kcal");
                    distance += num(set, "distance");
                    time += Math.max(num(set, "time_period"), num(set, "log_time"));
                }
                point(graphs, "Max Weight", "kg", maxWeight, date);
                point(graphs, "Volume", "kg", volume, date);
                point(graphs, "Reps", "reps", reps, date);
                point(graphs, "Kcal", "kcal", kcal, date);
                point(graphs, "Distance", str(entry, "distance_unit").isEmpty() ? "m" : str(entry, "distance_unit"), distance, date);
                point(graphs, "Time", "sec", time, date);
            }
        }
        JsonArray graphList = new JsonArray();
        graphs.forEach((title, data) -> {
            JsonObject g = new JsonObject();
            g.addProperty("title", title);
            g.add("data", data);
            graphList.add(g);
        });
        JsonObject result = new JsonObject();
        result.add("graphs", graphList);
        result.add("logged_workouts", logged);
        result.add("workoutlistdata", workouts);
        return ok(result);
    }

    //                               //
    // Saved workouts and days       //
    //                               //

    static Reply savedWorkouts(Request r) {
        List<JsonElement> found = new ArrayList<>();
        JsonArray all = list("saved_workouts");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject s = all.get(i).getAsJsonObject();
            if (str(s, "plan_uuid").equals(r.get("plan_uuid")) && str(s, "user_uuid").equals(str(r.user, "uuid"))) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"uuid", "title", "plan_uuid", "created_at"}) item.addProperty(key, str(s, key));
                found.add(item);
            }
        }
        return ok(page(found, r.getInt("page", 1), r.getInt("perpage", 12), "workouts"));
    }

    static Reply workoutDay(Request r) {
        JsonObject day = findDay(r.param("uuid"));
        if (day == null) return fail(404, "Workout not found");
        JsonObject data = new JsonObject();
        data.add("workout_day", day);
        return ok(data);
    }

    //                               //
    // The old API's view of a log   //
    //                               //

    static Reply oldLogDetails(Request r) {
        JsonObject log = ownLog(r, r.param("user"), r.param("id"));
        if (log == null) return fail(404, "Workout log not found");
        JsonObject w = new JsonObject();
        w.addProperty("id", str(log, "logid"));
        w.addProperty("uuid", str(log, "logid"));
        w.addProperty("total_time", str(log, "total_time"));
        w.addProperty("difficulty_level", str(log, "difficulty_level"));
        w.addProperty("day_title", str(log, "workout_name"));
        w.addProperty("workout_form_uuid", str(log, "plan_uuid"));
        w.addProperty("workout_title", str(find("programs", "uuid", str(log, "plan_uuid")), "title"));
        w.addProperty("created_on", str(log, "log_date"));
        double total = 0;
        JsonArray exercises = new JsonArray();
        for (JsonObject entry : allEntries(log)) {
            JsonArray data = new JsonArray();
            for (JsonElement s : sets(entry)) {
                JsonObject set = s.getAsJsonObject();
                JsonObject d = new JsonObject();
                for (String key : new String[]{"reps", "weight", "weight_unit", "bodyweight"}) {
                    if (set.has(key)) d.addProperty(key, str(set, key));
                }
                total += num(set, "weight") * num(set, "reps");
                data.add(d);
            }
            JsonObject exercise = new JsonObject();
            exercise.addProperty("uuid", str(entry, "exercise_uuid"));
            exercise.addProperty("title", str(entry, "exercise_name"));
            exercise.addProperty("sets", String.valueOf(data.size()));
            JsonObject item = new JsonObject();
            item.add("exercise", exercise);
            item.addProperty("notes", str(entry, "notes"));
            item.add("workout_data", data);
            item.addProperty("created_on", str(log, "log_date"));
            exercises.add(item);
        }
        w.addProperty("totalWeight", String.valueOf(total));
        w.add("exercises_list", exercises);
        JsonArray result = new JsonArray();
        result.add(w);
        return ok(result);
    }
}
