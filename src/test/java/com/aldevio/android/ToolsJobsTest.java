package com.aldevio.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aldevio.android.fragments.HistoryFragment;
import com.aldevio.android.utils.LanguageHelper;
import com.aldevio.android.utils.MainApplication;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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

import java.util.Locale;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Tools, setup and account screens, each opened from the menu entry that names it, against the stand-in
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsJobsTest {
    private StandInServer server;
    /**
     * JUnit makes a new instance for each test, so this stays null unless the test calls openMap.
     */
    private ActivityController<MapActivity> mapController;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        StandIn.signIn();
    }

    @After
    public void closeMap() {
        if (mapController != null) mapController.pause().stop().destroy();
    }

    private MapActivity openMap() {
        // Permissions are granted before the build, so the map screen already holds them during
        // setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        mapController = Robolectric.buildActivity(MapActivity.class).setup();
        return mapController.get();
    }

    /** Clicks the dashboard entry and opens the activity it starts. */
    private static <T extends Activity> T fromDashboard(MapActivity map, int position, Class<T> screen) {
        ((GridView) map.findViewById(R.id.s_gridview)).performItemClick(null, position, position);
        return started(map, screen);
    }

    private static <T extends Activity> T fromTools(ToolsActivity tools, int position, Class<T> screen) {
        ((ListView) tools.findViewById(R.id.listview)).performItemClick(null, position, position);
        return started(tools, screen);
    }

    private static <T extends Activity> T fromTools(int position, Class<T> screen) {
        return fromTools(Robolectric.buildActivity(ToolsActivity.class).setup().get(), position, screen);
    }

    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking the class first makes a wrong grid or list position fail clearly, before
        // anything is built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The two lines of a list row, as the list's adapter shows them, once the list is filled. */
    private static String[] row(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.listview);
        // The adapter is set only once the server answers. This is why tests call row(screen, 0)
        // before count.
        StandIn.waitFor(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(position, null, list);
        return new String[]{((TextView) row.findViewById(android.R.id.text1)).getText().toString(),
                ((TextView) row.findViewById(android.R.id.text2)).getText().toString()};
    }

    private static int count(Activity screen) {
        return ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount();
    }

    private static GoogleMap map(AppCompatActivity screen) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        StandIn.waitFor(() -> map[0] != null);
        return map[0];
    }

    private JsonArray seed(String key) {
        return server.state().getAsJsonArray(key);
    }

    @Test
    public void toolsListOpensEachScreen() {
        ToolsActivity tools = fromDashboard(openMap(), 3, ToolsActivity.class);
        ListView list = tools.findViewById(R.id.listview);
        // Titles and screens are matched by index, positions 0 to 6. Row 6, addNewDevice, opens
        // ObjectsActivity.
        int[] titles = {R.string.alerts, R.string.geofencing, R.string.reports, R.string.ruler, R.string.poi,
                R.string.showPoint, R.string.addNewDevice};
        Class<?>[] screens = {AlertsActivity.class, GeofencingActivity.class, ReportsActivity.class, RulerActivity.class,
                POIActivity.class, ShowPointActivity.class, ObjectsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(tools.getString(titles[i]), ((TextView) row.findViewById(R.id.title)).getText().toString());
            list.performItemClick(row, i, i);
            // Clicking only records the intent and builds nothing, so each pass reads the intent
            // of its own click.
            assertEquals(screens[i].getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void geofencingListsTheSeededGeofences() {
        GeofencingActivity screen = fromTools(1, GeofencingActivity.class);
        // The result is discarded; the call is made only to wait for the adapter.
        row(screen, 0);
        assertEquals(seed("geofences").size(), count(screen));
        for (int i = 0; i < count(screen); i++) {
            JsonObject geofence = seed("geofences").get(i).getAsJsonObject();
            assertEquals(geofence.get("name").getAsString(), row(screen, i)[0]);
            // An active value of 1 shows geofence_active; any other value shows geofence_inactive.
            assertEquals(screen.getString(geofence.get("active").getAsInt() == 1
                    ? R.string.geofence_active : R.string.geofence_inactive), row(screen, i)[1]);
        }
    }

    @Test
    public void reportsListTheSeededReports() {
        ReportsActivity screen = fromTools(2, ReportsActivity.class);
        row(screen, 0);
        assertEquals(seed("reports").size(), count(screen));
        JsonObject report = seed("reports").get(1).getAsJsonObject();
        assertEquals(report.get("title").getAsString(), row(screen, 1)[0]);
        // The details line is the report_details format filled with type (as an int), format,
        // dateFrom and dateTo.
        assertEquals(screen.getString(R.string.report_details, report.get("type").getAsInt(),
                report.get("format").getAsString(), report.get("dateFrom").getAsString(),
                report.get("dateTo").getAsString()), row(screen, 1)[1]);
    }

    @Test
    public void poiListsTheSeededPoints() {
        POIActivity screen = fromTools(4, POIActivity.class);
        row(screen, 0);
        assertEquals(seed("pois").size(), count(screen));
        JsonObject poi = seed("pois").get(0).getAsJsonObject();
        assertEquals(poi.get("name").getAsString(), row(screen, 0)[0]);
        assertEquals(screen.getString(R.string.poi_position, poi.get("lat").getAsDouble(), poi.get("lng").getAsDouble()),
                row(screen, 0)[1]);
    }

    @Test
    public void rulerSumsTheTappedPath() {
        RulerActivity screen = fromTools(3, RulerActivity.class);
        GoogleMap map = map(screen);
        TextView distance = screen.findViewById(R.id.textView_distance);
        map.performClick(new LatLng(0, 0));
        map.performClick(new LatLng(0, 1));
        // one degree of a great circle of the earth's mean radius is 111.195 km
        assertEquals(screen.getString(R.string.ruler_distance, 111.2), distance.getText().toString());
        // This third tap adds one more degree along the meridian, so the total becomes 2 × 111.195
        // = 222.39 km.
        map.performClick(new LatLng(1, 1));
        assertEquals(screen.getString(R.string.ruler_distance, 222.39), distance.getText().toString());
        // The one polyline holds all three tapped points, not only the newest segment.
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
    }

    @Test
    public void showPointPutsTheMarkerThereOrTellsTheValueIsWrong() {
        ShowPointActivity screen = fromTools(5, ShowPointActivity.class);
        GoogleMap map = map(screen);
        EditText latitude = screen.findViewById(R.id.editText_latitude);
        EditText longitude = screen.findViewById(R.id.editText_longitude);
        latitude.setText("54.6872");
        // A negative longitude is accepted as valid.
        longitude.setText("-25.2797");
        screen.findViewById(R.id.button_show).performClick();
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(54.6872, -25.2797), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(54.6872, -25.2797), map.getCameraPosition().target);

        // Both an empty latitude and 95, which is beyond ±90, are rejected with point_wrong.
        latitude.setText("");
        screen.findViewById(R.id.button_show).performClick();
        assertEquals(screen.getString(R.string.point_wrong), ShadowToast.getTextOfLatestToast());
        latitude.setText("95");
        // Clearing the toasts first means the next assertion cannot pass on the earlier
        // point_wrong toast.
        ShadowToast.reset();
        screen.findViewById(R.id.button_show).performClick();
        assertEquals(screen.getString(R.string.point_wrong), ShadowToast.getTextOfLatestToast());
        // A rejected value leaves the earlier marker where it was.
        assertEquals(new LatLng(54.6872, -25.2797), map.getMarkers().get(0).getPosition());
    }

    @Test
    public void addedDeviceShowsOnTheMapAfterItsRefresh() {
        MapActivity map = openMap();
        StandIn.waitFor(() -> map.mIsInitialDataLoaded);
        // a refresh of changes first, so the next one asks only for what changed since
        map.refresh();
        // A positive mGetDevicesLatestTime shows that the changes refresh has answered.
        StandIn.waitFor(() -> map.mGetDevicesLatestTime > 0);
        ObjectsActivity screen = fromTools(fromDashboard(map, 3, ToolsActivity.class), 6, ObjectsActivity.class);
        ((EditText) screen.findViewById(R.id.editText_name)).setText("Bus 01");
        screen.findViewById(R.id.button_save).performClick();
        // With the IMEI missing, the save is refused locally and the toast is already there, with
        // no wait on the server.
        assertEquals(screen.getString(R.string.error_not_all_fields_entered), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.editText_imei)).setText("356938035643809");
        screen.findViewById(R.id.button_save).performClick();
        StandIn.waitFor(screen::isFinishing);
        assertTrue(server.state().toString().contains("356938035643809"));

        map.refresh();
        // The second refresh must bring in "Bus 01". The expected total is counted from
        // device_groups after the add, so the new device is included.
        StandIn.waitFor(() -> map.mIsInitialDataLoaded && map.mAllDevices.stream().anyMatch(d -> "Bus 01".equals(d.name)));
        int devices = 0;
        for (JsonElement group : seed("device_groups")) devices += group.getAsJsonObject().getAsJsonArray("items").size();
        assertEquals(devices, map.mAllDevices.size());
    }

    @Test
    public void setupStoresUnitsHistoryLabelsAndTheLanguage() {
        MapActivity map = openMap();
        SetupActivity setup = fromDashboard(map, 4, SetupActivity.class);
        for (int group : new int[]{R.id.radioGroup_distance, R.id.radioGroup_capacity, R.id.radioGroup_altitude,
                R.id.radioGroup_speed}) {
            // At start, each unit group has a checked button (-1 would mean none is checked).
            assertTrue(((RadioGroup) setup.findViewById(group)).getCheckedRadioButtonId() != -1);
        }
        setup.findViewById(R.id.radio_distance_mi).performClick();
        setup.findViewById(R.id.radio_speed_mph).performClick();
        // A fresh setup screen shows the stored choice, so the choice persisted beyond the first
        // screen.
        assertTrue(((RadioButton) fromDashboard(map, 4, SetupActivity.class).findViewById(R.id.radio_distance_mi)).isChecked());

        // HistoryFragment loads the history of selected device 1. It is hosted in a plain
        // AppCompatActivity so the chart can be read.
        MainApplication.get().getPrefManager().setSelectedDeviceID(1);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HistoryFragment()).commit();
        StandIn.waitFor(() -> host.findViewById(R.id.chart) != null
                && ((LineChart) host.findViewById(R.id.chart)).getData() != null);
        YAxis axis = ((LineChart) host.findViewById(R.id.chart)).getAxisLeft();
        // With mph chosen above, the axis shows 42.6 rounded to "43 mph".
        assertEquals("43 mph", axis.getValueFormatter().getFormattedValue(42.6f, axis));

        ListView languages = setup.findViewById(R.id.listview);
        ImageView flag = setup.findViewById(R.id.imageView_flag);
        languages.performItemClick(null, 11, 11); // ar: no country
        assertEquals("ar", LanguageHelper.getLanguage(setup));
        assertEquals(R.drawable.ic_flag_nations_arabic, shadowOf(flag.getDrawable()).getCreatedFromResId());
        languages.performItemClick(null, 4, 4);   // de_AT
        assertEquals("de", LanguageHelper.getUserLanguage(setup));
        assertEquals("AT", LanguageHelper.getUserCountry(setup));
        assertEquals(R.drawable.ic_flag_nation_austria, shadowOf(flag.getDrawable()).getCreatedFromResId());
        ToolsActivity tools = fromDashboard(map, 3, ToolsActivity.class);
        // The chosen locale applies to a screen opened after the change.
        assertEquals(new Locale("de", "AT"), tools.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void myAccountShowsTheAccountsDetails() {
        MyAccountActivity screen = fromDashboard(openMap(), 5, MyAccountActivity.class);
        TextView devices = screen.findViewById(R.id.textView_devices);
        // Non-empty devices text signals that the account answer has arrived and been shown.
        StandIn.waitFor(() -> devices.getText().length() > 0);
        JsonObject account = server.state().getAsJsonObject("account");
        assertEquals(screen.getString(R.string.account_email, account.get("email").getAsString()),
                ((TextView) screen.findViewById(R.id.textView_email)).getText().toString());
        assertEquals(screen.getString(R.string.account_plan, account.get("plan").getAsString()),
                ((TextView) screen.findViewById(R.id.textView_plan)).getText().toString());
        assertEquals(screen.getString(R.string.account_expiration, account.get("expiration_date").getAsString()),
                ((TextView) screen.findViewById(R.id.textView_expiration)).getText().toString());
        assertEquals(screen.getString(R.string.account_devices, 6), devices.getText().toString());
    }
}
