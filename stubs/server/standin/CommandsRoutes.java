package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

/** Stand-in server calls of the app's commands area (see StandInServer). */
final class CommandsRoutes {
    // form fields every GPRS send carries; the rest are the command's parameters
    private static final List<String> FIXED = Arrays.asList("user_api_hash", "lang", "device_id", "type");

    private CommandsRoutes() {
    }

    static void register(StandInServer server) {
        // the account's devices that GPRS and SMS commands can go to, as id and name
        server.route("get_send_command_data", true, request -> {
            JsonArray devices = new JsonArray();
            for (JsonElement group : request.state.getAsJsonArray("device_groups")) {
                for (JsonElement element : group.getAsJsonObject().getAsJsonArray("items")) {
                    JsonObject device = new JsonObject();
                    device.add("id", element.getAsJsonObject().get("id"));
                    device.add("value", element.getAsJsonObject().get("name"));
                    devices.add(device);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("devices_gprs", devices);
            answer.add("devices_sms", devices);
            return answer;
        });

        // the commands one of the account's devices takes, with their attributes
        server.route("get_device_commands", true, request -> {
            device(request, request.require("device_id"));
            return request.state.getAsJsonArray("device_commands");
        });

        server.route("get_user_gprs_templates", true, request ->
                templates("user_gprs_templates", request.state.getAsJsonArray("user_gprs_templates")));

        server.route("get_user_sms_templates", true, request ->
                templates("user_sms_templates", request.state.getAsJsonArray("user_sms_templates")));

        // a known command to an online device is kept with its parameters; an offline device answers 400
        server.route("send_gprs_command", true, request -> {
            JsonObject device = device(request, request.require("device_id"));
            String type = request.require("type");
            boolean known = false;
            for (JsonElement command : request.state.getAsJsonArray("device_commands")) {
                known |= command.getAsJsonObject().get("type").getAsString().equals(type);
            }
            if (!known) throw new StandInServer.HttpError(422, "type is unknown");
            if ("offline".equals(device.get("online").getAsString())) {
                throw new StandInServer.HttpError(400, "Device is offline");
            }
            JsonObject parameters = new JsonObject();
            for (String pair : request.body.split("&")) {
                String[] nameValue = pair.split("=", 2);
                String name = decode(nameValue[0]);
                if (!name.isEmpty() && !FIXED.contains(name)) {
                    parameters.addProperty(name, nameValue.length > 1 ? decode(nameValue[1]) : "");
                }
            }
            JsonObject sent = new JsonObject();
            sent.add("device_id", device.get("id"));
            sent.addProperty("type", type);
            sent.add("parameters", parameters);
            request.state.getAsJsonArray("gprs_commands_sent").add(sent);
            return ok();
        });

        // one message to each of the given devices, kept with its frequency and unit
        server.route("send_sms_command", true, request -> {
            String message = request.require("message");
            List<String> ids = request.params("devices");
            if (ids.isEmpty()) throw new StandInServer.HttpError(422, "devices are required");
            JsonArray devices = new JsonArray();
            for (String id : ids) {
                devices.add(device(request, id).get("id"));
            }
            JsonObject sent = new JsonObject();
            sent.add("devices", devices);
            sent.addProperty("message", message);
            sent.addProperty("frequency", request.param("frequency"));
            sent.addProperty("unit", request.param("unit"));
            request.state.getAsJsonArray("sms_commands_sent").add(sent);
            return ok();
        });
    }

    /** The account's device with that id; 422 when there is none. */
    private static JsonObject device(StandInServer.Request request, String id) {
        for (JsonElement group : request.state.getAsJsonArray("device_groups")) {
            for (JsonElement device : group.getAsJsonObject().getAsJsonArray("items")) {
                if (device.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return device.getAsJsonObject();
                }
            }
        }
        throw new StandInServer.HttpError(422, "device_id is unknown");
    }

    private static JsonObject templates(String key, JsonArray data) {
        JsonObject list = new JsonObject();
        list.add("data", data);
        JsonObject items = new JsonObject();
        items.add(key, list);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.add("items", items);
        return answer;
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        return answer;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
