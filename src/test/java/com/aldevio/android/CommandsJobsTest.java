/*
 * Drives the command-sending screens under Robolectric against the StandIn server, then checks
 * what the server recorded. Each test signs in during setUp and opens a screen with the same tap a
 * user would make. It then polls with until, which advances the main looper in 50 ms steps inside
 * StandIn.waitFor so server callbacks and UI timers can finish. Views are found by walking the
 * hierarchy: shows matches exact TextView text, and fields collects EditTexts in layout order. The
 * server's state object holds both the seeded device groups and the arrays of commands it
 * received, read back through sent.
 */
package com.aldevio.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velmenex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// Device command jobs (GPRS from the dashboard, SMS from Tools), through the server stand-in at server_url.
// Native graphics: the map behind the dashboard draws geofence labels sized by measured text.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommandsJobsTest {
    /**
     * Returned by StandIn.server() before each test; its state() JSON is read both for the seeded
     * devices and for the commands the screens sent.
     */
    private StandInServer server;
    /**
     * Set only by gprsCommandsFromDashboard and stays null in the other tests; closeMap winds it
     * down after each test.
     */
    private ActivityController<MapActivity> mapController;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        StandIn.signIn();
    }

    @After
    public void closeMap() {
        // The null check lets the tests that never build the map skip teardown; pause, stop and
        // destroy run in lifecycle order.
        if (mapController != null) mapController.pause().stop().destroy();
    }

    /** Waits for the server's answers, letting the clock run so layouts, spinners and snackbars move on. */
    private static void until(BooleanSupplier condition) {
        StandIn.waitFor(() -> {
            // Each poll moves the main looper's clock on by 50 ms, so posted and delayed work runs
            // before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private static boolean shows(View view, String text) {
        // Matches only the whole text, so a longer label that merely contains the text does not
        // count; the search is depth-first.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static boolean snackbar(Activity activity, int text) {
        // Starts from the decor view so any view in the window is searched; the resource id is
        // first resolved to its string.
        return shows(activity.getWindow().getDecorView(), activity.getString(text));
    }

    private static List<EditText> fields(View view, List<EditText> into) {
        // Appends in depth-first order, so index 0 is the first field laid out; callers pass a
        // fresh list because the parameter fields can be rebuilt between calls.
        if (view instanceof EditText) into.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) fields(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    /** A tap on the device dropdown's row: its text goes into the field, then the item listener runs. */
    private static void pick(AutoCompleteTextView field, String name) {
        // Linear scan comparing each adapter item's toString with the name; nothing bounds
        // position, so the name must be in the adapter.
        int position = 0;
        while (!name.equals(field.getAdapter().getItem(position).toString())) position++;
        // The row view is built by the adapter itself and handed to the listener, as a real tap on
        // that row would.
        View row = field.getAdapter().getView(position, null, (ViewGroup) field.getRootView());
        // Passing false makes AutoCompleteTextView skip filtering for this text, so the dropdown
        // does not open.
        field.setText(name, false);
        // The listener is called directly, with no parent AdapterView and the position reused as
        // the id.
        field.getOnItemClickListener().onItemClick(null, row, position, position);
    }

    private JsonArray sent(String key) {
        // Keys such as gprs_commands_sent and sms_commands_sent hold one element per command
        // received, in arrival order.
        return server.state().getAsJsonArray(key);
    }

    /** The seed's devices, in group order; the first one online or offline as asked. */
    private List<JsonObject> devices() {
        List<JsonObject> devices = new ArrayList<>();
        // Flattens each group's items in group order then item order; the tests index devices by
        // this order and compare its size with the adapters' counts.
        for (JsonElement group : server.state().getAsJsonArray("device_groups")) {
            for (JsonElement device : group.getAsJsonObject().getAsJsonArray("items")) devices.add(device.getAsJsonObject());
        }
        return devices;
    }

    private JsonObject device(boolean offline) {
        for (JsonObject device : devices()) {
            // The online field is compared as a string: only the value offline counts as offline,
            // anything else as online; the first match in devices() order is returned.
            if (offline == device.get("online").getAsString().equals("offline")) return device;
        }
        throw new AssertionError("no such device in the seed");
    }

    @Test
    public void gprsCommandsFromDashboard() {
        // Location permissions are granted before setup, so the map is created with them already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        mapController = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity map = mapController.get();
        // getNextStartedActivity removes the intent it returns, so this loop empties the queue and
        // the next call sees only what the grid tap starts.
        while (shadowOf(map).getNextStartedActivity() != null) {
            // leave what the map starts by itself; only the dashboard's start is looked at
        }
        ((GridView) map.findViewById(R.id.s_gridview)).performItemClick(null, 1, 1);
        // Grid position 1 is the item that starts GpsSendActivity, as this assertion checks.
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(GpsSendActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent is passed on, so the screen gets whatever extras the dashboard put in
        // it.
        GpsSendActivity gps = Robolectric.buildActivity(GpsSendActivity.class, intent).setup().get();

        // Polls until the device dropdown has an adapter; by then the loading view must be gone
        // and the dropdown must list every seeded device.
        until(() -> gps.actvDeviceName.getAdapter() != null);
        assertEquals(View.GONE, gps.rlLoading.getVisibility());
        assertEquals(devices().size(), gps.actvDeviceName.getAdapter().getCount());
        JsonObject online = device(false);
        pick(gps.actvDeviceName, online.get("name").getAsString());

        // the first command (one text field) is built at once; empty, it sends nothing
        until(() -> fields(gps.llParameterContainer, new ArrayList<>()).size() == 1);
        // The online device in the seed offers five command types.
        assertEquals(5, gps.sssType.getAdapter().getCount());
        gps.vSend.performClick();
        // The empty field is refused with a toast before any request, so the server's array is
        // still empty.
        assertEquals(gps.getString(R.string.error_not_all_fields_entered), ShadowToast.getTextOfLatestToast());
        assertEquals(0, sent("gprs_commands_sent").size());
        fields(gps.llParameterContainer, new ArrayList<>()).get(0).setText("STATUS#");
        gps.vSend.performClick();
        until(() -> snackbar(gps, R.string.gprsCommandSent));

        // text: prefilled with the default, sent as data
        gps.sssType.setSelection(1);
        // Selection 1 is the text command: its field is prefilled with the default text, which is
        // sent unchanged.
        until(() -> fields(gps.llParameterContainer, new ArrayList<>()).get(0).getText().toString().equals("Please call the office"));
        gps.vSend.performClick();
        until(() -> sent("gprs_commands_sent").size() == 2);

        // select with a number: the unit's option id and the frequency
        gps.sssType.setSelection(2);
        // Waits for a single empty field, so the text command's prefilled field is known to be
        // replaced before typing.
        until(() -> fields(gps.llParameterContainer, new ArrayList<>()).size() == 1
                && fields(gps.llParameterContainer, new ArrayList<>()).get(0).getText().length() == 0);
        fields(gps.llParameterContainer, new ArrayList<>()).get(0).setText("30");
        gps.vSend.performClick();
        until(() -> sent("gprs_commands_sent").size() == 3);

        // phonebook: a name and a phone field per pair of attributes
        gps.sssType.setSelection(3);
        // Four fields are two name and phone pairs, listed in layout order, so entries run name,
        // phone, name, phone.
        until(() -> fields(gps.llParameterContainer, new ArrayList<>()).size() == 4);
        List<EditText> book = fields(gps.llParameterContainer, new ArrayList<>());
        String[] entries = {"Office", "+37060000001", "Home", "+37060000002"};
        for (int i = 0; i < 4; i++) book.get(i).setText(entries[i]);
        gps.vSend.performClick();
        until(() -> sent("gprs_commands_sent").size() == 4);

        JsonArray commands = sent("gprs_commands_sent");
        assertEquals("custom", commands.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals(online.get("id"), commands.get(0).getAsJsonObject().get("device_id"));
        assertEquals("STATUS#", commands.get(0).getAsJsonObject().getAsJsonObject("parameters").get("data").getAsString());
        assertEquals("Please call the office", commands.get(1).getAsJsonObject().getAsJsonObject("parameters").get("data").getAsString());
        JsonObject periodic = commands.get(2).getAsJsonObject().getAsJsonObject("parameters");
        // minute was never typed: it is the select attribute's value, sent beside the typed
        // frequency.
        assertEquals("minute", periodic.get("unit").getAsString());
        assertEquals("30", periodic.get("frequency").getAsString());
        JsonObject phonebook = commands.get(3).getAsJsonObject().getAsJsonObject("parameters");
        // The second pair of phonebook attributes is keyed with index 1, as name[1] and phone[1].
        assertEquals("Home", phonebook.get("name[1]").getAsString());
        assertEquals("+37060000002", phonebook.get("phone[1]").getAsString());

        // the offline device: its commands load, the send is refused as offline
        pick(gps.actvDeviceName, device(true).get("name").getAsString());
        // Picking the other device reloads its commands; one field again means its first command
        // is on screen.
        until(() -> fields(gps.llParameterContainer, new ArrayList<>()).size() == 1);
        fields(gps.llParameterContainer, new ArrayList<>()).get(0).setText("STATUS#");
        gps.vSend.performClick();
        // The refusal shows as a snackbar, and the count stays at four because the server recorded
        // nothing for the offline device.
        until(() -> snackbar(gps, R.string.deviceOffline));
        assertEquals(4, sent("gprs_commands_sent").size());
    }

    @Test
    public void smsCommandsFromTools() {
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        ListView list = tools.findViewById(R.id.listview);
        // Finds the Tools row whose Pair has the sms_commands string as its first element, so the
        // test follows the label and not a fixed position.
        int position = 0;
        while (!tools.getString(R.string.sms_commands).equals(((Pair) list.getAdapter().getItem(position)).first)) position++;
        list.performItemClick(null, position, position);
        Intent intent = shadowOf(tools).getNextStartedActivity();
        assertEquals(SmsSendActivity.class.getName(), intent.getComponent().getClassName());
        SmsSendActivity sms = Robolectric.buildActivity(SmsSendActivity.class, intent).setup().get();

        // The template adapter arriving marks the load as done; the seed gives three templates.
        until(() -> sms.sssTemplate.getAdapter() != null);
        assertEquals(devices().size(), sms.actvDeviceName.getAdapter().getCount());
        assertEquals(3, sms.sssTemplate.getAdapter().getCount());

        // With no template chosen the message is empty, and the send is refused with a toast.
        sms.send.performClick();
        assertEquals(sms.getString(R.string.message_is_empty), ShadowToast.getTextOfLatestToast());

        sms.sssTemplate.setSelection(1);
        // Template 1 fills the message box with its text.
        until(() -> sms.messageEt.getText().toString().equals("WHERE#"));

        // rows are ticked by touch; picking a row past the template count leaves the ticks as they are
        for (int row : new int[]{0, 2}) {
            // Each row view comes from the dropdown's adapter, so its CheckBox belongs to that
            // row.
            CheckBox box = sms.actvDeviceName.getAdapter().getView(row, null, sms.mainLayout).findViewById(R.id.device);
            // The pressed state is set before the click, as a finger would leave it.
            box.setPressed(true);
            box.performClick();
        }
        // Row 2 is picked by name after the ticks; the expected device list below shows the pick
        // neither added nor removed a tick.
        pick(sms.actvDeviceName, devices().get(2).get("name").getAsString());
        sms.send.performClick();
        // The screen finishing marks the send as complete.
        until(sms::isFinishing);

        JsonObject message = sent("sms_commands_sent").get(0).getAsJsonObject();
        assertEquals("WHERE#", message.get("message").getAsString());
        JsonArray ticked = new JsonArray();
        ticked.add(devices().get(0).get("id"));
        ticked.add(devices().get(2).get("id"));
        // JsonArray equality compares element by element in order, so the ids must come in row
        // order, 0 then 2.
        assertEquals(ticked, message.get("devices"));
        // A single SMS record carries both devices, so the message went out once.
        assertEquals(1, sent("sms_commands_sent").size());
    }

    @Test
    public void gprsFormsSendOneValuePerAttribute() {
        // Three commands are appended to the seed's device_commands before the screen is built;
        // behind the seeded ones they are picked below at positions 5, 6 and 7.
        JsonArray commands = server.state().getAsJsonArray("device_commands");
        // Only the first attribute has a type; the other three carry none.
        commands.add(json("{title:'SOS numbers',type:'sosNumbers',attributes:[{title:'Name 1',name:'sos_name',type:'string'},"
                + "{title:'Phone 1',name:'sos_phone'},{title:'Name 2',name:'alt_name'},{title:'Phone 2',name:'alt_phone'}]}"));
        commands.add(json("{title:'SOS phone',type:'sosPhone',attributes:[{title:'Slot',name:'index',type:'select',"
                + "options:[{id:'1',title:'First'},{id:'2',title:'Second'}]},{title:'Phone',name:'phone',type:'string'}]}"));
        // A select attribute with no options list.
        commands.add(json("{title:'Mode',type:'setMode',attributes:[{title:'Unit',name:'unit',type:'select'},{title:'Every',name:'frequency'}]}"));
        // Built without an intent, unlike the screen opened from the dashboard.
        GpsSendActivity gps = Robolectric.buildActivity(GpsSendActivity.class).setup().get();
        until(() -> gps.actvDeviceName.getAdapter() != null);
        pick(gps.actvDeviceName, device(false).get("name").getAsString());
        until(() -> fields(gps.llParameterContainer, new ArrayList<>()).size() == 1);

        // a number: empty or just a minus sign, it is refused and nothing is sent
        gps.sssType.setSelection(2);
        // The field's hint shows the attribute's title, so the hint tells which command's form is
        // on screen.
        until(() -> "Frequency".equals(field(gps, 0).getHint()));
        for (String entered : new String[]{"", "-"}) {
            // Reset so each pass checks the toast from its own click and not one left by the
            // previous value.
            ShadowToast.reset();
            field(gps, 0).setText(entered);
            gps.vSend.performClick();
            assertEquals(gps.getString(R.string.error_not_all_fields_entered), ShadowToast.getTextOfLatestToast());
        }

        // two rows of a string command: each attribute once, with its own row's value
        gps.sssType.setSelection(5);
        // Four fields for the two name and phone pairs of the SOS numbers command.
        until(() -> fields(gps.llParameterContainer, new ArrayList<>()).size() == 4);
        String[] entries = {"Ann", "111", "Bob", "222"};
        for (int i = 0; i < 4; i++) field(gps, i).setText(entries[i]);
        gps.vSend.performClick();
        until(() -> sent("gprs_commands_sent").size() == 1);

        // a select and a phone of eleven digits: the slot's id and the phone as typed
        gps.sssType.setSelection(6);
        until(() -> "Phone".equals(field(gps, 0).getHint()));
        field(gps, 0).setText("37060000001");
        gps.vSend.performClick();
        until(() -> sent("gprs_commands_sent").size() == 2);

        // a select without options: the default unit goes with the number
        gps.sssType.setSelection(7);
        // The hint Every shows that the optionless select's command is now on screen.
        until(() -> "Every".equals(field(gps, 0).getHint()));
        field(gps, 0).setText("5");
        gps.vSend.performClick();
        until(() -> sent("gprs_commands_sent").size() == 3);

        JsonArray sent = sent("gprs_commands_sent");
        // Each key carries the index of its pair: both attributes of the first pair end in [0],
        // both of the second in [1].
        assertEquals(json("{'sos_name[0]':'Ann','sos_phone[0]':'111','alt_name[1]':'Bob','alt_phone[1]':'222'}"),
                sent.get(0).getAsJsonObject().get("parameters"));
        // The select is sent as its option id, here 2, and the phone as the digits typed.
        assertEquals(json("{index:'2',phone:'37060000001'}"), sent.get(1).getAsJsonObject().get("parameters"));
        // Even without options, the select still sends unit minute beside the number.
        assertEquals(json("{unit:'minute',frequency:'5'}"), sent.get(2).getAsJsonObject().get("parameters"));
    }

    private static EditText field(GpsSendActivity gps, int index) {
        // Walks the container again on every call, since its fields can be rebuilt when the
        // command changes.
        return fields(gps.llParameterContainer, new ArrayList<>()).get(index);
    }

    private static JsonElement json(String text) {
        // Gson's JsonParser reads leniently, so the unquoted keys and single quotes in these
        // literals parse.
        return new JsonParser().parse(text);
    }
}
