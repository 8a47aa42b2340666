/*
 * Drives the events screen, the alerts list, the alert editor and the add custom event screen
 * under Robolectric against the server from StandIn.server(), whose JSON state() the tests both
 * seed and check. Each test starts signed in, clicks views as a user would, runs posted work with
 * idle() and waits with StandIn.waitFor for work that ends later. A screen opened by another is
 * built from the intent that screen started, so it gets the same extras as in the app. Expected
 * counts are worked out from the stored JSON where they depend on today's date.
 */
package com.aldevio.android;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldevio.android.models.Alert;
import com.aldevio.android.models.Event;
import com.aldevio.android.tools.alert_data.AlertsNavigationActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velmenex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Events screen, alerts list, alert editor and custom events, opened where the app opens them, against the stand-in
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertsJobsTest {
    /**
     * The "time" strings use this fixed-width format, so comparing them as strings orders them as
     * times, which eventsBetween depends on.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before each test; the field keeps the server whose state the tests read and change.
        server = StandIn.server();
        StandIn.signIn();
    }

    private static void idle() {
        // Runs every task due on the main looper, for clicks and selections whose handling is
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        // Takes the intent the screen started last and fails if it names another class; the screen
        // is then built and set up from that intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Midnight of today plus days, as the server compares times. */
    private static String day(int days) {
        Calendar calendar = Calendar.getInstance();
        // Milliseconds are left as they are; the format drops them. day(0) is today at 00:00:00
        // and day(1) tomorrow at 00:00:00, the add rolling over month ends.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return FORMAT.format(calendar.getTime());
    }

    private int eventsBetween(String from, String to) {
        int count = 0;
        for (JsonElement event : server.state().getAsJsonArray("events")) {
            String time = event.getAsJsonObject().get("time").getAsString();
            // The range is half-open: from counts, to does not.
            if (time.compareTo(from) >= 0 && time.compareTo(to) < 0) count++;
        }
        return count;
    }

    private static View child(View root, int containerId, int index) {
        return ((ViewGroup) root.findViewById(containerId)).getChildAt(index);
    }

    private static List<String> texts(View root, int containerId) {
        List<String> texts = new ArrayList<>();
        ViewGroup group = root.findViewById(containerId);
        // Every child must be a TextView; a CheckBox is one, so header rows and checkbox rows are
        // read alike.
        for (int i = 0; i < group.getChildCount(); i++) texts.add(((TextView) group.getChildAt(i)).getText().toString());
        return texts;
    }

    private static void select(Spinner spinner, int position) {
        // The spinner's selection callback is posted, so idle runs it before the test goes on.
        spinner.setSelection(position);
        idle();
    }

    private static AlertsNavigationActivity wizard(AlertsNavigationActivity activity) {
        // An alert id of -1 means a new alert, which needs only the add data; an edit also waits
        // for the stored alert's data.
        StandIn.waitFor(() -> activity.mPresenter.isAddAlertDataDownloaded() && activity.mCommandFragment != null
                && (activity.mPresenter.getAlertId() == -1 || activity.mPresenter.isEditAlertDataDownloaded()));
        idle();
        return activity;
    }

    private static Alert row(AlertsActivity alerts, int position) {
        return (Alert) alerts.list.getAdapter().getItem(position);
    }

    private JsonObject storedAlert(int position) {
        return server.state().getAsJsonArray("alerts").get(position).getAsJsonObject();
    }

    @Test
    public void eventsListEachRangeTheTappedEventShowsOnTheMapAndClearAllEmpties() {
        // An event 20 days back falls inside the month range but outside today, yesterday and the
        // week.
        JsonObject old = new JsonParser().parse("{\"id\":7,\"device_id\":4,\"device_name\":\"Car 02\",\"name\":\"Overspeed\","
                + "\"detail\":\"88 km/h\",\"type\":\"overspeed\",\"latitude\":54.7,\"longitude\":25.3}").getAsJsonObject();
        old.addProperty("time", FORMAT.format(new Date(System.currentTimeMillis() - 20L * 24 * 3600 * 1000)));
        server.state().getAsJsonArray("events").add(old);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MapActivity> mapController = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity map = mapController.get();
        StandIn.waitFor(() -> map.mIsInitialDataLoaded);
        ((GridView) map.findViewById(R.id.s_gridview)).performItemClick(null, 2, 2);
        Intent request = shadowOf(map).getNextStartedActivityForResult().intent;
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class, request).setup().get();

        TextView[] labels = {events.todayLabel, events.yesterdyaLabel, events.weekLabel, events.monthLabel, events.intervalLabel};
        // Day offsets per label: today is [0, 1), yesterday [-1, 0), the week [-6, 1) seven days
        // with today, the month [-29, 1) thirty days, and the interval [-1, 1).
        int[][] days = {{0, 1}, {-1, 0}, {-6, 1}, {-29, 1}, {-1, 1}};
        for (int i = 0; i < labels.length; i++) {
            labels[i].performClick();
            StandIn.waitFor(() -> events.loading_layout.getVisibility() == View.GONE);
            assertEquals(eventsBetween(day(days[i][0]), day(days[i][1])), events.list.getAdapter().getCount());
        }
        // Seven stored events fall within the month, the seeded one among them.
        assertEquals(7, eventsBetween(day(-29), day(1)));
        // the interval from a picked day on
        events.findViewById(R.id.textView_from).performClick();
        idle();
        Calendar from = Calendar.getInstance();
        // From 25 days back at 00:00 every event of the month still falls in, so the list holds
        // all 7.
        from.add(Calendar.DAY_OF_MONTH, -25);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(0, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> events.loading_layout.getVisibility() == View.GONE && events.list.getAdapter().getCount() == 7);

        Event tapped = (Event) events.list.getAdapter().getItem(0);
        // Tapping an event ends the screen with RESULT_OK; the result is handed to the map by
        // hand, which must then centre on the event within 1e-4 degrees.
        events.list.performItemClick(null, 0, 0);
        assertTrue(events.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(events).getResultCode());
        shadowOf(map).receiveResult(request, Activity.RESULT_OK, shadowOf(events).getResultIntent());
        assertEquals(tapped.latitude, map.mMap.getCameraPosition().target.latitude, 1e-4);
        assertEquals(tapped.longitude, map.mMap.getCameraPosition().target.longitude, 1e-4);
        // The map is torn down before the events screen opens again with no intent.
        mapController.pause().stop().destroy();

        EventsActivity again = Robolectric.buildActivity(EventsActivity.class).setup().get();
        StandIn.waitFor(() -> again.loading_layout.getVisibility() == View.GONE);
        // Clearing after the confirm must empty both the list and the server's stored events.
        again.clearAllEvents.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> again.nodata_layout.getVisibility() == View.VISIBLE);
        assertEquals(0, again.list.getAdapter().getCount());
        assertEquals(0, server.state().getAsJsonArray("events").size());
    }

    @Test
    public void alertsListFromTools() {
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        tools.listview.performItemClick(null, 0, 0);
        AlertsActivity alerts = started(tools, AlertsActivity.class);
        StandIn.waitFor(() -> alerts.content_layout.getVisibility() == View.VISIBLE);
        assertEquals(3, alerts.list.getAdapter().getCount());
        assertEquals("Depot entry", row(alerts, 1).name);
        View view = alerts.list.getAdapter().getView(2, null, alerts.list);
        assertEquals("Van SOS", ((TextView) view.findViewById(android.R.id.text1)).getText().toString());
        // The third row's second line is alert_details filled with 1 and the inactive text.
        assertEquals(alerts.getString(R.string.alert_details, 1, alerts.getString(R.string.alert_inactive)),
                ((TextView) view.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void addAlertWithEveryTabIsListed() {
        ActivityController<AlertsActivity> list = Robolectric.buildActivity(AlertsActivity.class).setup();
        AlertsActivity alerts = list.get();
        alerts.addAlert.performClick();
        AlertsNavigationActivity wizard = wizard(started(alerts, AlertsNavigationActivity.class));

        View devices = wizard.mDevicesFragment.getView();
        ((EditText) devices.findViewById(R.id.editText_alert_name)).setText("Depot watch");
        // Row 0 of the devices list is the device with id 1, stored below as devices [1].
        child(devices, R.id.linearLayout_devices, 0).performClick();
        View types = wizard.mTypeFragment.getView();
        select((Spinner) types.findViewById(R.id.spinner_types), 2);  // geofence in: the geofences to watch
        child(types, R.id.linearLayout_type_attribute, 0).performClick();
        View geofencing = wizard.mGeofencingFragment.getView();
        // Zone position 1 is stored as zone "1", and geofence row 1 as zones [2].
        select((Spinner) geofencing.findViewById(R.id.spinner_zone), 1);
        child(geofencing, R.id.linearLayout_geofences, 1).performClick();
        View schedules = wizard.mSchedulesFragment.getView();
        // Turning the switch on stores schedule 1 and the first schedule's id, [1].
        schedules.findViewById(R.id.switch_scheduling).performClick();
        child(schedules, R.id.linearLayout_schedules, 0).performClick();
        View notifications = wizard.mNotificationsFragment.getView();
        child(notifications, R.id.linearLayout_notifications, 2).performClick();  // e-mail, then its address
        ((EditText) child(notifications, R.id.linearLayout_notifications, 3)).setText("ops@example.com");
        View command = wizard.mCommandFragment.getView();
        command.findViewById(R.id.checkBox_command_active).performClick();
        // Command position 2 is the custom command; its parameter field 0 holds the message.
        select((Spinner) command.findViewById(R.id.spinner_command), 2);
        ((EditText) child(command, R.id.linearLayout_command_parameters, 0)).setText("stop");

        wizard.findViewById(R.id.liniearLayout_bottom_button_container).performClick();
        StandIn.waitFor(wizard::isFinishing);
        // Pausing and resuming the list makes it reload, bringing in the fourth alert.
        list.pause().resume();
        StandIn.waitFor(() -> alerts.list.getAdapter().getCount() == 4);
        assertEquals("Depot watch", row(alerts, 3).name);
        JsonObject saved = storedAlert(3);
        assertEquals("geofence_in", saved.get("type").getAsString());
        assertEquals("[1]", saved.get("devices").toString());
        assertEquals("[\"1\"]", saved.get("geofences").toString());
        assertEquals("1", saved.get("zone").getAsString());
        assertEquals("[2]", saved.get("zones").toString());
        assertEquals(1, saved.get("schedule").getAsInt());
        assertEquals("[1]", saved.get("schedules").toString());
        // Every channel adds a checkbox and then a field, so channel k's box is child 2k: the
        // e-mail channel, k = 1, is child 2 with its address in child 3, and only it is stored.
        assertEquals("{\"email\":\"ops@example.com\"}", saved.get("notifications").toString());
        assertEquals("{\"active\":true,\"type\":\"custom\",\"parameters\":{\"message\":\"stop\"}}", saved.get("command").toString());
    }

    @Test
    public void editAlertShowsItsStoredValuesAndSavesAChange() {
        ActivityController<AlertsActivity> list = Robolectric.buildActivity(AlertsActivity.class).setup();
        AlertsActivity alerts = list.get();
        StandIn.waitFor(() -> alerts.content_layout.getVisibility() == View.VISIBLE);
        alerts.list.performItemClick(null, 1, 1);  // Depot entry: geofence in, cars, scheduled, e-mail
        AlertsNavigationActivity wizard = wizard(started(alerts, AlertsNavigationActivity.class));
        // List row 1 opens the alert with id 2.
        assertEquals(2, wizard.mPresenter.getAlertId());

        View devices = wizard.mDevicesFragment.getView();
        EditText name = devices.findViewById(R.id.editText_alert_name);
        assertEquals("Depot entry", name.getText().toString());
        for (int i = 0; i < 6; i++) {
            // The stored devices 3 and 4 show as rows 2 and 3 checked, every other row of the six
            // unchecked.
            assertEquals(i == 2 || i == 3, ((CheckBox) child(devices, R.id.linearLayout_devices, i)).isChecked());
        }
        View types = wizard.mTypeFragment.getView();
        assertEquals(2, ((Spinner) types.findViewById(R.id.spinner_types)).getSelectedItemPosition());
        // The stored geofence "1" shows as the first row checked; checking the second below stores
        // ["1","2"].
        assertTrue(((CheckBox) child(types, R.id.linearLayout_type_attribute, 0)).isChecked());
        assertFalse(((CheckBox) child(types, R.id.linearLayout_type_attribute, 1)).isChecked());
        View schedules = wizard.mSchedulesFragment.getView();
        assertTrue(((CompoundButton) schedules.findViewById(R.id.switch_scheduling)).isChecked());
        assertTrue(((CheckBox) child(schedules, R.id.linearLayout_schedules, 0)).isChecked());
        View notifications = wizard.mNotificationsFragment.getView();
        assertTrue(((CheckBox) child(notifications, R.id.linearLayout_notifications, 2)).isChecked());
        assertEquals("fleet@example.com", ((EditText) child(notifications, R.id.linearLayout_notifications, 3)).getText().toString());

        name.setText("Depot and park entry");
        child(types, R.id.linearLayout_type_attribute, 1).performClick();
        wizard.findViewById(R.id.liniearLayout_bottom_button_container).performClick();
        StandIn.waitFor(wizard::isFinishing);
        list.pause().resume();
        // The list reloads after the editor closes, so the test waits for the new name rather than
        // asserting at once.
        StandIn.waitFor(() -> "Depot and park entry".equals(row(alerts, 1).name));
        assertEquals("[\"1\",\"2\"]", storedAlert(1).get("geofences").toString());
        assertEquals("[3,4]", storedAlert(1).get("devices").toString());
        // Tabs left untouched keep their stored values after the save.
        assertEquals("[1]", storedAlert(1).get("schedules").toString());
        assertEquals("{\"email\":\"fleet@example.com\"}", storedAlert(1).get("notifications").toString());
    }

    @Test
    public void customEventAddedFromTheCustomTypeIsOfferedForTheSelectedDevices() {
        ActivityController<AlertsNavigationActivity> controller = Robolectric.buildActivity(AlertsNavigationActivity.class).setup();
        AlertsNavigationActivity wizard = wizard(controller.get());
        child(wizard.mDevicesFragment.getView(), R.id.linearLayout_devices, 0).performClick();  // Truck 01, gt06
        View types = wizard.mTypeFragment.getView();
        select((Spinner) types.findViewById(R.id.spinner_types), 6);
        // Five rows: the two group headers and three events, read by texts as one list.
        StandIn.waitFor(() -> texts(types, R.id.linearLayout_custom_events).size() == 5);
        assertEquals("[Protocol events, SOS button, Power cut, My events, Battery low]",
                texts(types, R.id.linearLayout_custom_events).toString());

        types.findViewById(R.id.button_add_custom_event).performClick();
        AddCustomEventActivity add = started(wizard, AddCustomEventActivity.class);
        StandIn.waitFor(() -> add.contentLayout.getVisibility() == View.VISIBLE);
        // The add screen preselects the protocol of the selected device.
        assertEquals("gt06", add.protocol.getSelectedItem());
        add.message.setText("Door open");
        add.paramName.setText("door");
        add.paramValue.setText("1");
        add.addCondition.performClick();
        assertEquals(1, add.list.getAdapter().getCount());
        add.addCustomEvent.performClick();
        StandIn.waitFor(add::isFinishing);

        // Resuming runs the types tab's onResume, which fetches the custom events again because
        // the add button was used.
        controller.pause().resume();
        StandIn.waitFor(() -> texts(types, R.id.linearLayout_custom_events).size() == 6);
        // The new event is added at the end, in the user's own events group.
        assertEquals("[Protocol events, SOS button, Power cut, My events, Battery low, Door open]",
                texts(types, R.id.linearLayout_custom_events).toString());
    }

    @Test
    public void typesTabWithAMultiselectTypeFirstATypeWithoutOptionsAndOnlyUserEvents() {
        JsonArray offered = server.state().getAsJsonArray("alert_types");
        JsonArray types = new JsonArray();
        // remove returns the geofence-in type, which goes first, so the editor opens on its
        // multiselect list at position 0.
        types.add(offered.remove(2));  // geofence in first, then overspeed ... driver (no options), custom
        types.addAll(offered);
        server.state().add("alert_types", types);
        // Position 5 loses options_from, so its list comes out empty, checked below.
        types.get(5).getAsJsonObject().getAsJsonArray("attributes").get(0).getAsJsonObject().remove("options_from");
        // A user's own event for the osmand protocol, offered below for the osmand device.
        server.state().getAsJsonArray("custom_events").add(new JsonParser().parse("{\"id\":5,\"protocol\":\"osmand\","
                + "\"message\":\"Harsh braking\",\"show_always\":0,\"user\":true,\"conditions\":[]}"));
        AlertsNavigationActivity wizard = wizard(Robolectric.buildActivity(AlertsNavigationActivity.class).setup().get());
        View tab = wizard.mTypeFragment.getView();
        assertEquals("[Depot North, Customer Park, Old Yard]", texts(tab, R.id.linearLayout_type_attribute).toString());
        select((Spinner) tab.findViewById(R.id.spinner_types), 5);
        assertEquals(0, ((ViewGroup) tab.findViewById(R.id.linearLayout_type_attribute)).getChildCount());

        child(wizard.mDevicesFragment.getView(), R.id.linearLayout_devices, 5).performClick();  // Van 02, osmand
        select((Spinner) tab.findViewById(R.id.spinner_types), 6);
        StandIn.waitFor(() -> texts(tab, R.id.linearLayout_custom_events).size() == 2);
        // For this device only the user's group header and its one event appear.
        assertEquals("[My events, Harsh braking]", texts(tab, R.id.linearLayout_custom_events).toString());
    }
}
