package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Stand-in server calls of the app's tools area (see StandInServer). */
final class ToolsRoutes {
    private ToolsRoutes() {
    }

    static void register(StandInServer server) {
        server.route("get_reports", true, request -> request.state.getAsJsonArray("reports"));

        server.route("get_pois", true, request -> request.state.getAsJsonArray("pois"));

        // The account as the server reports it: no password or key; devices counted over the groups
        server.route("get_user_data", true, request -> {
            JsonObject account = request.state.getAsJsonObject("account");
            JsonObject answer = new JsonObject();
            answer.add("email", account.get("email"));
            answer.add("plan", account.get("plan"));
            answer.add("expiration_date", account.get("expiration_date"));
            int devices = 0;
            for (JsonElement group : request.state.getAsJsonArray("device_groups")) {
                devices += group.getAsJsonObject().getAsJsonArray("items").size();
            }
            answer.addProperty("devices", devices);
            return answer;
        });

        // Appends a new device, with the next free id and no position yet, to the first device group.
        // Every device is marked changed: the app tells an added device by the devices-latest
        // answer holding more devices than it knows.
        server.route("add_device", true, request -> {
            String name = request.require("name");
            String imei = request.require("imei");
            JsonArray groups = request.state.getAsJsonArray("device_groups");
            int id = 0;
            for (JsonElement group : groups) {
                for (JsonElement device : group.getAsJsonObject().getAsJsonArray("items")) {
                    id = Math.max(id, device.getAsJsonObject().get("id").getAsInt());
                    MapRoutes.changed(device.getAsJsonObject());
                }
            }
            JsonObject icon = new JsonObject();
            icon.addProperty("path", "api/icons/arrow.png");
            icon.addProperty("width", 25);
            icon.addProperty("height", 33);
            JsonObject data = new JsonObject();
            data.addProperty("id", id + 1);
            data.add("icon", icon);
            data.addProperty("icon_type", "arrow");
            data.addProperty("course", "0");
            data.addProperty("active", 1);
            data.addProperty("tail_color", "");
            JsonObject device = new JsonObject();
            device.addProperty("id", id + 1);
            device.addProperty("name", name);
            device.addProperty("imei", imei);
            device.addProperty("lat", 0);
            device.addProperty("lng", 0);
            device.addProperty("course", "0");
            device.addProperty("speed", 0);
            device.addProperty("online", "offline");
            device.addProperty("icon_color", "red");
            device.add("tail", new JsonArray());
            device.add("sensors", new JsonArray());
            device.add("device_data", data);
            MapRoutes.changed(device);
            groups.get(0).getAsJsonObject().getAsJsonArray("items").add(device);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", 1);
            answer.addProperty("id", id + 1);
            return answer;
        });
    }
}
