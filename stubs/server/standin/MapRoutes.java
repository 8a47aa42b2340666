package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** Stand-in server calls of the app's map area (see StandInServer). */
final class MapRoutes {
    private static final int[] ICON_COLORS = {0xFF1E88E5, 0xFFFDD835, 0xFF8E24AA, 0xFF00897B, 0xFFE53935};

    private MapRoutes() {
    }

    static void register(StandInServer server) {
        server.route("get_devices", true, request -> request.state.get("device_groups"));

        // devices whose changed_at (seconds) is at or after the asked time, and the time to ask with next
        server.route("get_devices_latest", true, request -> {
            long time = (long) number(request, "time");
            JsonArray items = new JsonArray();
            for (JsonElement group : request.state.getAsJsonArray("device_groups")) {
                for (JsonElement device : group.getAsJsonObject().getAsJsonArray("items")) {
                    JsonElement changedAt = device.getAsJsonObject().get("changed_at");
                    if (changedAt != null && changedAt.getAsLong() >= time) items.add(device);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("time", System.currentTimeMillis() / 1000);
            answer.add("items", items);
            return answer;
        });

        server.route("get_geofences", true, request -> {
            JsonObject items = new JsonObject();
            items.add("geofences", request.state.get("geofences"));
            JsonObject answer = new JsonObject();
            answer.add("items", items);
            return answer;
        });

        server.route("refresh_fcm_token", true, request -> {
            request.state.getAsJsonObject("account").addProperty("fcm_token", request.require("token"));
            JsonObject answer = new JsonObject();
            answer.addProperty("status", 1);
            return answer;
        });

        // the position as text, named after the nearest geofence
        server.route("get_geo_address", false, request -> {
            double lat = number(request, "lat");
            double lng = number(request, "lng");
            String place = String.format(Locale.US, "%.5f, %.5f", lat, lng);
            String nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonElement element : request.state.getAsJsonArray("geofences")) {
                JsonObject geofence = element.getAsJsonObject();
                JsonArray points = new Gson().fromJson(geofence.get("coordinates").getAsString(), JsonArray.class);
                double cLat = 0;
                double cLng = 0;
                for (JsonElement point : points) {
                    cLat += point.getAsJsonObject().get("lat").getAsDouble() / points.size();
                    cLng += point.getAsJsonObject().get("lng").getAsDouble() / points.size();
                }
                double distance = metres(lat, lng, cLat, cLng);
                if (distance < best) {
                    best = distance;
                    nearest = geofence.get("name").getAsString();
                }
            }
            return nearest == null ? place
                    : String.format(Locale.US, "%.1f km from %s, %s", best / 1000, nearest, place);
        });

        // events newest first, of one device and between two times when asked; a seeded event's time
        // is set ago_minutes before its first answer
        server.route("get_events", true, request -> {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String deviceId = request.param("device_id");
            String from = request.param("date_from");
            String to = request.param("date_to");
            List<JsonObject> events = new ArrayList<>();
            for (JsonElement element : request.state.getAsJsonArray("events")) {
                JsonObject event = element.getAsJsonObject();
                if (!event.has("time")) {
                    event.addProperty("time", format.format(new Date(System.currentTimeMillis()
                            - event.get("ago_minutes").getAsLong() * 60000)));
                }
                String time = event.get("time").getAsString();
                if ((deviceId == null || deviceId.equals(event.get("device_id").getAsString()))
                        && (from == null || time.compareTo(from) >= 0) && (to == null || time.compareTo(to) <= 0)) {
                    events.add(event);
                }
            }
            events.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
            JsonArray answer = new JsonArray();
            events.forEach(answer::add);
            return answer;
        });

        // the marker images named by the devices' icon paths under api/
        for (JsonElement group : server.state().getAsJsonArray("device_groups")) {
            for (JsonElement device : group.getAsJsonObject().getAsJsonArray("items")) {
                String path = device.getAsJsonObject().getAsJsonObject("device_data")
                        .getAsJsonObject("icon").get("path").getAsString();
                if (path.startsWith("api/")) {
                    int color = ICON_COLORS[Math.floorMod(path.hashCode(), ICON_COLORS.length)];
                    server.route(path.substring(4), false, request -> png(32, color));
                }
            }
        }
    }

    /** Marks a device as changed now, so the next devices-latest call answers it. */
    static void changed(JsonObject device) {
        device.addProperty("changed_at", System.currentTimeMillis() / 1000);
    }

    private static double number(StandInServer.Request request, String name) {
        try {
            return Double.parseDouble(request.require(name));
        } catch (NumberFormatException e) {
            throw new StandInServer.HttpError(422, name + " is not a number");
        }
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A size x size RGBA PNG: a triangle of the colour pointing up (the direction of travel). */
    private static byte[] png(int size, int color) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream rows = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < size; y++) {
                rows.write(0);
                for (int x = 0; x < size; x++) {
                    boolean inside = Math.abs(x - size / 2.0 + 0.5) <= (y + 1) / 2.0;
                    int argb = inside ? color : 0;
                    rows.write(new byte[]{(byte) (argb >> 16), (byte) (argb >> 8), (byte) argb, (byte) (argb >>> 24)});
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(size);
        ihdr.writeInt(size);
        ihdr.write(new byte[]{8, 6, 0, 0, 0});
        chunk(data, "IHDR", header.toByteArray());
        chunk(data, "IDAT", raw.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(body);
        out.writeInt(body.length);
        out.writeBytes(type);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }
}
