package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Stand-in server calls of the app's history area (see StandInServer). */
final class HistoryRoutes {
    private static final long STEP = 60 * 60 * 1000L;
    private static final Pattern NUMBER = Pattern.compile("^-?\\d+(\\.\\d+)?");

    private HistoryRoutes() {
    }

    static void register(StandInServer server) {
        // get_history: the device's points on every full hour between from and to (none after now),
        // each at the next place of its tail (its position when it has none), with speed, altitude and
        // the device's sensors that have a number value; a run of points of one kind (driving: speed
        // above 0, parked) makes one item. An empty range answers no items.
        server.route("get_history", true, request -> {
            int deviceId = Integer.parseInt(request.require("device_id"));
            JsonObject device = null;
            for (JsonElement group : request.state.getAsJsonArray("device_groups")) {
                for (JsonElement item : group.getAsJsonObject().getAsJsonArray("items")) {
                    if (item.getAsJsonObject().get("id").getAsInt() == deviceId) device = item.getAsJsonObject();
                }
            }
            if (device == null) throw new StandInServer.HttpError(404, "Device not found");
            long from = time(request.require("from_date"), request.require("from_time"));
            long to = Math.min(time(request.require("to_date"), request.require("to_time")) + 59_999,
                    System.currentTimeMillis());

            JsonArray sensors = new JsonArray();
            JsonArray readings = new JsonArray();
            for (JsonElement element : device.getAsJsonArray("sensors")) {
                JsonObject sensor = element.getAsJsonObject();
                Matcher number = NUMBER.matcher(sensor.get("value").getAsString());
                if (sensor.get("type").getAsString().equals("speed") || !number.find()) continue;
                JsonObject historySensor = new JsonObject();
                historySensor.addProperty("id", sensor.get("id").getAsString());
                historySensor.addProperty("name", sensor.get("name").getAsString());
                historySensor.addProperty("sufix", " " + sensor.get("unit").getAsString());
                sensors.add(historySensor);
                readings.add(reading(sensor.get("id").getAsString(), Float.parseFloat(number.group())));
            }

            JsonArray tail = device.getAsJsonArray("tail");
            JsonArray items = new JsonArray();
            JsonObject item = null;
            for (long t = (from + STEP - 1) / STEP * STEP; t <= to; t += STEP) {
                long k = t / STEP;
                JsonObject place = tail.size() > 0 ? tail.get((int) (k % tail.size())).getAsJsonObject() : device;
                int speed = tail.size() > 1 && k % 4 != 0 ? 20 + (int) ((k * 7 + deviceId * 3) % 60) : 0;
                int altitude = 100 + (int) ((k * 13 + deviceId) % 40);
                int status = speed > 0 ? 1 : 2;
                if (item == null || item.get("status").getAsInt() != status) {
                    item = new JsonObject();
                    item.addProperty("status", status);
                    item.addProperty("raw_time", format(t));
                    item.add("items", new JsonArray());
                    items.add(item);
                }
                item.addProperty("show", format(t));
                JsonObject coord = new JsonObject();
                coord.addProperty("lat", place.get("lat").getAsDouble());
                coord.addProperty("lng", place.get("lng").getAsDouble());
                coord.addProperty("speed", speed);
                coord.addProperty("altitude", altitude);
                coord.addProperty("timestamp", t);
                JsonArray data = new JsonArray();
                data.add(reading("speed", speed));
                data.add(reading("altitude", altitude));
                data.addAll(readings);
                coord.add("sensors_data", data);
                item.getAsJsonArray("items").add(coord);
            }

            JsonObject itemClass = new JsonObject();
            itemClass.addProperty("1", "Driving");
            itemClass.addProperty("2", "Parked");
            JsonObject answer = new JsonObject();
            answer.add("device", device);
            answer.add("items", items);
            answer.add("sensors", sensors);
            answer.add("item_class", itemClass);
            return answer;
        });
    }

    private static JsonObject reading(String id, float value) {
        JsonObject reading = new JsonObject();
        reading.addProperty("id", id);
        reading.addProperty("value", value);
        return reading;
    }

    /** A date (yyyy-MM-dd) and time (HH:mm) of the server's time zone, in milliseconds. */
    private static long time(String date, String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(date + " " + time).getTime();
        } catch (ParseException e) {
            throw new StandInServer.HttpError(422, "Wrong date or time: " + date + " " + time);
        }
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }
}
