// Stand-in for the app's REST server: chat messages between a coach and a client (see RestServer).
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
import static server.RestServer.list;
import static server.RestServer.newId;
import static server.RestServer.now;
import static server.RestServer.ok;
import static server.RestServer.page;
import static server.RestServer.str;

final class Chat {
    private Chat() {}

    /** Keeps a message from sender to the user with that uuid. */
    static JsonObject post(JsonObject sender, String receiverUuid, String text, JsonArray attachments) {
        JsonObject m = new JsonObject();
        m.addProperty("message_id", newId("msg"));
        m.addProperty("sender_uuid", str(sender, "uuid"));
        m.addProperty("receiver_uuid", receiverUuid);
        m.addProperty("message", text);
        m.addProperty("date", now());
        m.add("attachment", attachments);
        list("messages").add(m);
        return m;
    }

    private static JsonObject view(JsonObject m) {
        JsonObject copy = m.deepCopy();
        JsonObject sender = find("users", "uuid", str(m, "sender_uuid"));
        copy.addProperty("username", str(sender, "name"));
        copy.addProperty("profile", str(sender, "profile"));
        return copy;
    }

    private static boolean between(JsonObject m, String a, String b) {
        return (str(m, "sender_uuid").equals(a) && str(m, "receiver_uuid").equals(b))
                || (str(m, "sender_uuid").equals(b) && str(m, "receiver_uuid").equals(a));
    }

    // The conversation with the user, newest first, 20 a page.
    static Reply history(Request r) {
        String other = r.param("uuid");
        JsonObject otherUser = find("users", "uuid", other);
        if (otherUser == null || !(canSee(r.user, other) || str(r.user, "coach_uuid").equals(other))) return fail(404, "User not found");
        String search = r.get("search").toLowerCase();
        List<JsonElement> found = new ArrayList<>();
        JsonArray all = list("messages");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject m = all.get(i).getAsJsonObject();
            if (between(m, str(r.user, "uuid"), other) && str(m, "message").toLowerCase().contains(search)) found.add(view(m));
        }
        JsonObject result = page(found, r.getInt("page", 1), 20, "messages");
        JsonObject receiver = new JsonObject();
        receiver.addProperty("reciver_username", str(otherUser, "name"));
        receiver.addProperty("reciver_profile", str(otherUser, "profile"));
        return ok(result.get("messages")).with("pagination", result.get("pagination")).with("reciver", receiver);
    }

    static Reply send(Request r) {
        String other = r.param("uuid");
        if (find("users", "uuid", other) == null || !(canSee(r.user, other) || str(r.user, "coach_uuid").equals(other))) {
            return fail(404, "User not found");
        }
        if (r.get("message").trim().isEmpty() && r.uploads.isEmpty()) return fail(422, "The message is empty");
        JsonArray attachments = new JsonArray();
        for (RestServer.Upload u : r.uploads) {
            attachments.add(RestServer.storeFile("chats", newId("file") + "_" + u.fileName, u.bytes));
        }
        JsonObject data = view(post(r.user, other, r.get("message"), attachments));
        data.addProperty("socket_id", newId("socket"));
        return ok(data, "Message sent");
    }

    static Reply delete(Request r) {
        JsonObject m = find("messages", "message_id", r.param("id"));
        if (m == null || !str(m, "sender_uuid").equals(str(r.user, "uuid"))) return fail(404, "Message not found");
        for (JsonElement a : m.getAsJsonArray("attachment")) RestServer.dropFile(a.getAsString());
        RestServer.remove("messages", "message_id", r.param("id"));
        return ok(null, "Message deleted").with("socket_id", new com.google.gson.JsonPrimitive(newId("socket")));
    }

    // The receiver marks a message unread (mark_as_unread=1) or read again (0).
    static Reply markUnread(Request r) {
        JsonObject m = find("messages", "message_id", r.param("id"));
        if (m == null || !str(m, "receiver_uuid").equals(str(r.user, "uuid"))) return fail(404, "Message not found");
        m.addProperty("mark_as_unread", r.getInt("mark_as_unread", 1) == 1 ? 1 : 0);
        return ok(view(m));
    }
}
