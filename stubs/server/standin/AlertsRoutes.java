package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Stand-in server calls of the app's alerts area (see StandInServer). */
final class AlertsRoutes {
    private AlertsRoutes() {
    }

    static void register(StandInServer server) {
        server.route("clear_events", true, request -> {
            request.state.add("events", new JsonArray());
            return status();
        });

        server.route("get_alerts", true, request -> request.state.getAsJsonArray("alerts"));

        // What a new alert can be made of; the types' multiselect options come from the state
        server.route("add_alert_data", true, request -> {
            JsonObject answer = new JsonObject();
            JsonArray devices = new JsonArray();
            for (JsonElement group : request.state.getAsJsonArray("device_groups")) {
                for (JsonElement device : group.getAsJsonObject().getAsJsonArray("items")) {
                    devices.add(idName(device.getAsJsonObject()));
                }
            }
            answer.add("devices", devices);
            answer.add("types", types(request.state, null));
            JsonArray geofences = new JsonArray();
            for (JsonElement geofence : request.state.getAsJsonArray("geofences")) {
                geofences.add(idName(geofence.getAsJsonObject()));
            }
            answer.add("geofences", geofences);
            answer.add("schedules", request.state.get("alert_schedules"));
            answer.add("notifications", request.state.get("alert_notifications"));
            JsonObject command = new JsonObject();
            command.addProperty("active", false);
            command.addProperty("type", "");
            command.add("parameters", new JsonObject());
            command.add("commands", request.state.get("alert_commands"));
            answer.add("command", command);
            return answer;
        });

        // One alert as the editor reads it, and the types with its integer value as their default
        server.route("edit_alert_data", true, request -> {
            JsonObject alert = alert(request);
            JsonObject item = new JsonObject();
            for (String key : new String[]{"name", "type", "devices", "zone", "zones", "schedule", "schedules", "notifications"}) {
                item.add(key, alert.get(key));
            }
            for (String key : new String[]{"events_custom", "geofences", "drivers"}) {
                JsonArray refs = new JsonArray();
                if (alert.has(key)) {
                    for (JsonElement id : alert.getAsJsonArray(key)) {
                        JsonObject ref = new JsonObject();
                        ref.addProperty("id", id.getAsString());
                        refs.add(ref);
                    }
                }
                item.add(key, refs);
            }
            JsonObject command = alert.getAsJsonObject("command").deepCopy();
            command.add("commands", request.state.get("alert_commands"));
            JsonObject answer = new JsonObject();
            answer.add("item", item);
            answer.add("types", types(request.state, alert));
            answer.add("command", command);
            return answer;
        });

        server.route("add_alert", true, request -> {
            JsonArray alerts = request.state.getAsJsonArray("alerts");
            int id = 0;
            for (JsonElement alert : alerts) {
                id = Math.max(id, alert.getAsJsonObject().get("id").getAsInt());
            }
            JsonObject alert = new JsonObject();
            alert.addProperty("id", id + 1);
            alert.addProperty("user_id", 1);
            alert.addProperty("active", 1);
            fill(alert, request);
            alerts.add(alert);
            JsonObject answer = status();
            answer.addProperty("id", id + 1);
            return answer;
        });

        server.route("edit_alert", true, request -> {
            fill(alert(request), request);
            return status();
        });

        // The custom events of the selected devices' protocols: "0" the protocols' own, "1" the user's
        server.route("get_custom_events_by_device", true, request -> {
            Set<String> protocols = new TreeSet<>();
            for (String device : request.params("devices")) {
                JsonElement protocol = request.state.getAsJsonObject("device_protocols").get(device);
                if (protocol != null) protocols.add(protocol.getAsString());
            }
            JsonObject answer = new JsonObject();
            answer.add("0", group("Protocol events"));
            answer.add("1", group("My events"));
            for (JsonElement element : request.state.getAsJsonArray("custom_events")) {
                JsonObject event = element.getAsJsonObject();
                if (protocols.contains(event.get("protocol").getAsString())) {
                    JsonObject item = new JsonObject();
                    item.add("id", event.get("id"));
                    item.add("value", event.get("message"));
                    answer.getAsJsonObject(event.get("user").getAsBoolean() ? "1" : "0").getAsJsonArray("items").add(item);
                }
            }
            return answer;
        });

        // The protocols of the account's devices
        server.route("get_protocols", true, request -> protocols(request.state));

        server.route("add_custom_event", true, request -> {
            String protocol = request.require("protocol");
            if (!protocols(request.state).contains(new JsonPrimitive(protocol))) {
                throw new StandInServer.HttpError(422, "protocol is unknown");
            }
            List<String> tags = request.params("tags");
            List<String> types = request.params("types");
            List<String> values = request.params("tag_values");
            if (tags.isEmpty() || tags.size() != types.size() || tags.size() != values.size()) {
                throw new StandInServer.HttpError(422, "conditions are required");
            }
            JsonArray conditions = new JsonArray();
            for (int i = 0; i < tags.size(); i++) {
                JsonObject condition = new JsonObject();
                condition.addProperty("tag", tags.get(i));
                condition.addProperty("type", types.get(i));
                condition.addProperty("tag_value", values.get(i));
                conditions.add(condition);
            }
            JsonArray events = request.state.getAsJsonArray("custom_events");
            int id = 0;
            for (JsonElement event : events) {
                id = Math.max(id, event.getAsJsonObject().get("id").getAsInt());
            }
            JsonObject event = new JsonObject();
            event.addProperty("id", id + 1);
            event.addProperty("protocol", protocol);
            event.addProperty("message", request.require("message"));
            event.addProperty("show_always", "1".equals(request.param("show_always")) ? 1 : 0);
            event.addProperty("user", true);
            event.add("conditions", conditions);
            events.add(event);
            return status();
        });
    }

    private static JsonObject status() {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        return answer;
    }

    private static JsonObject idName(JsonObject object) {
        JsonObject answer = new JsonObject();
        answer.add("id", object.get("id"));
        answer.add("name", object.get("name"));
        return answer;
    }

    private static JsonObject group(String name) {
        JsonObject group = new JsonObject();
        group.addProperty("name", name);
        group.add("items", new JsonArray());
        return group;
    }

    private static JsonArray protocols(JsonObject state) {
        Set<String> protocols = new TreeSet<>();
        for (JsonElement group : state.getAsJsonArray("device_groups")) {
            for (JsonElement device : group.getAsJsonObject().getAsJsonArray("items")) {
                JsonElement protocol = state.getAsJsonObject("device_protocols").get(device.getAsJsonObject().get("id").getAsString());
                if (protocol != null) protocols.add(protocol.getAsString());
            }
        }
        JsonArray answer = new JsonArray();
        protocols.forEach(answer::add);
        return answer;
    }

    private static JsonObject alert(StandInServer.Request request) {
        String id = request.require("alert_id");
        for (JsonElement alert : request.state.getAsJsonArray("alerts")) {
            if (alert.getAsJsonObject().get("id").getAsString().equals(id)) return alert.getAsJsonObject();
        }
        throw new StandInServer.HttpError(404, "alert not found");
    }

    /**
     * The alert types, multiselect options filled from the state (options_from); with an alert, its
     * type's integer attribute has the alert's value as default.
     */
    private static JsonArray types(JsonObject state, JsonObject alert) {
        JsonArray types = state.getAsJsonArray("alert_types").deepCopy();
        for (JsonElement type : types) {
            for (JsonElement element : type.getAsJsonObject().getAsJsonArray("attributes")) {
                JsonObject attribute = element.getAsJsonObject();
                if (attribute.has("options_from")) {
                    JsonArray options = new JsonArray();
                    for (JsonElement source : state.getAsJsonArray(attribute.remove("options_from").getAsString())) {
                        JsonObject option = new JsonObject();
                        option.addProperty("id", source.getAsJsonObject().get("id").getAsString());
                        option.add("name", source.getAsJsonObject().get("name"));
                        options.add(option);
                    }
                    attribute.add("options", options);
                }
                String name = attribute.get("name").getAsString();
                if (alert != null && alert.get("type").equals(type.getAsJsonObject().get("type")) && alert.has(name)
                        && "integer".equals(attribute.get("type").getAsString())) {
                    JsonObject value = new JsonObject();
                    value.addProperty("value", alert.get(name).getAsString());
                    attribute.add("default", value);
                }
            }
        }
        return types;
    }

    /** Sets the alert's fields from the add/edit form; its type's attribute holds the value(s). */
    private static void fill(JsonObject alert, StandInServer.Request request) {
        JsonObject state = request.state;
        String name = request.require("name");
        String typeName = request.require("type");
        JsonObject type = null;
        for (JsonElement element : state.getAsJsonArray("alert_types")) {
            if (element.getAsJsonObject().get("type").getAsString().equals(typeName)) type = element.getAsJsonObject();
        }
        if (type == null) throw new StandInServer.HttpError(422, "type is unknown");
        JsonArray devices = ints(request.params("devices"), "devices");
        if (devices.size() == 0) throw new StandInServer.HttpError(422, "devices are required");
        alert.addProperty("name", name);
        alert.addProperty("type", typeName);
        alert.add("devices", devices);
        for (JsonElement other : state.getAsJsonArray("alert_types")) {
            alert.remove(other.getAsJsonObject().getAsJsonArray("attributes").get(0).getAsJsonObject().get("name").getAsString());
        }
        String attribute = request.param("attribute") != null ? request.param("attribute")
                : type.getAsJsonArray("attributes").get(0).getAsJsonObject().get("name").getAsString();
        if (request.param("attribute_value") != null) {
            alert.add(attribute, ints(request.params("attribute_value"), "attribute_value").get(0));
        } else {
            JsonArray values = new JsonArray();
            request.params("attribute_values").forEach(values::add);
            alert.add(attribute, values);
        }
        alert.addProperty("zone", request.param("zone") == null ? "0" : request.param("zone"));
        alert.add("zones", ints(request.params("zones"), "zones"));
        alert.addProperty("schedule", "1".equals(request.param("schedule")) ? 1 : 0);
        alert.add("schedules", ints(request.params("schedules"), "schedules"));
        JsonObject notifications = new JsonObject();
        for (JsonElement channel : state.getAsJsonArray("alert_notifications")) {
            String id = channel.getAsJsonObject().get("id").getAsString();
            if (request.param("notifications[" + id + "]") != null) {
                notifications.addProperty(id, request.param("notifications[" + id + "]"));
            }
        }
        alert.add("notifications", notifications);
        JsonObject command = new JsonObject();
        String commandType = request.param("command[type]") == null ? "" : request.param("command[type]");
        command.addProperty("active", "1".equals(request.param("command[active]")));
        command.addProperty("type", commandType);
        JsonObject parameters = new JsonObject();
        for (JsonElement offered : state.getAsJsonArray("alert_commands")) {
            if (offered.getAsJsonObject().get("type").getAsString().equals(commandType)) {
                for (JsonElement parameter : offered.getAsJsonObject().getAsJsonArray("attributes")) {
                    String key = parameter.getAsJsonObject().get("name").getAsString();
                    String value = request.param("command[parameters][" + key + "]");
                    if (value != null) parameters.addProperty(key, value);
                }
            }
        }
        command.add("parameters", parameters);
        alert.add("command", command);
    }

    private static JsonArray ints(List<String> values, String name) {
        JsonArray answer = new JsonArray();
        try {
            for (String value : values) answer.add(Integer.parseInt(value));
        } catch (NumberFormatException e) {
            throw new StandInServer.HttpError(422, name + " must be numbers");
        }
        return answer;
    }
}
