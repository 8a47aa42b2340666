package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Stand-in server calls of the app's tasks area (see StandInServer). */
final class TasksRoutes {
    static final int PER_PAGE = 5;
    private static final String[] FIELDS = {"device_id", "priority", "title", "invoice_number", "comment",
            "pickup_address", "pickup_address_lat", "pickup_address_lng", "pickup_time_from", "pickup_time_to",
            "delivery_address", "delivery_address_lat", "delivery_address_lng", "delivery_time_from",
            "delivery_time_to"};
    private static final String[] REQUIRED = {"device_id", "priority", "title", "pickup_address",
            "pickup_time_from", "pickup_time_to", "delivery_address", "delivery_time_from", "delivery_time_to"};

    private TasksRoutes() {
    }

    static void register(StandInServer server) {
        // one page of the tasks, newest change first; search_phrase keeps those whose title,
        // invoice number or comment contains it
        server.route("get_tasks", true, request -> {
            String phrase = request.param("search_phrase");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement element : request.state.getAsJsonArray("tasks")) {
                JsonObject task = element.getAsJsonObject();
                if (phrase == null || contains(task, "title", phrase) || contains(task, "invoice_number", phrase)
                        || contains(task, "comment", phrase)) {
                    found.add(task);
                }
            }
            found.sort((a, b) -> b.get("updated_at").getAsString().compareTo(a.get("updated_at").getAsString()));
            int lastPage = Math.max(1, (found.size() + PER_PAGE - 1) / PER_PAGE);
            int page = request.param("page") == null ? 1 : Integer.parseInt(request.param("page"));
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * PER_PAGE; i >= 0 && i < Math.min(found.size(), page * PER_PAGE); i++) {
                data.add(found.get(i));
            }
            JsonObject items = new JsonObject();
            items.addProperty("current_page", page);
            items.addProperty("last_page", lastPage);
            items.addProperty("per_page", PER_PAGE);
            items.addProperty("total", found.size());
            items.add("data", data);
            return answer(items);
        });
        server.route("get_task_statuses", true, request -> answer(request.state.getAsJsonArray("task_statuses")));
        server.route("get_task_priorities", true, request -> answer(request.state.getAsJsonArray("task_priorities")));
        // a new task of one of the account's devices, kept so the next list shows it
        server.route("add_task", true, request -> {
            for (String name : REQUIRED) request.require(name);
            if (!hasDevice(request.state, request.param("device_id"))) {
                throw new StandInServer.HttpError(422, "device_id is unknown");
            }
            JsonArray tasks = request.state.getAsJsonArray("tasks");
            int id = 0;
            for (JsonElement task : tasks) id = Math.max(id, task.getAsJsonObject().get("id").getAsInt());
            JsonObject task = new JsonObject();
            task.addProperty("id", id + 1);
            for (String name : FIELDS) {
                if (request.param(name) != null) task.addProperty(name, request.param(name));
            }
            task.addProperty("status", 1);
            task.addProperty("updated_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            tasks.add(task);
            return task;
        });
    }

    private static JsonObject answer(JsonElement items) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.add("items", items);
        return answer;
    }

    private static boolean contains(JsonObject task, String field, String phrase) {
        return task.has(field) && task.get(field).getAsString().toLowerCase(Locale.ROOT)
                .contains(phrase.toLowerCase(Locale.ROOT));
    }

    private static boolean hasDevice(JsonObject state, String deviceId) {
        for (JsonElement group : state.getAsJsonArray("device_groups")) {
            for (JsonElement device : group.getAsJsonObject().getAsJsonArray("items")) {
                if (device.getAsJsonObject().getAsJsonObject("device_data").get("id").getAsString().equals(deviceId)) {
                    return true;
                }
            }
        }
        return false;
    }
}
