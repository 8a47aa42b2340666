/*
 * Robolectric tests of MapActivity's jobs against the server from StandIn.server(). Before each
 * test the user is signed in, permissions are granted, and the splash screen's next intent opens
 * the map, which is awaited until its data, its geofences and five distinct device markers are
 * present. Tests change server.state() and then call refresh() or rebuild the activity to observe
 * the change; a rebuilt map is assigned back to controller so that closeMap destroys the one still
 * open. await advances the main looper's clock 50 ms per poll, and settle advances it by a second
 * for delayed work such as the sheet and drawer content.
 */
package com.aldevio.android;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevio.android.adapters.ObjectsAdapter;
import com.aldevio.android.models.MarkerData;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.FcmListenerService;
import com.aldevio.android.utils.FirebaseInstanceIDService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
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

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The map screen's jobs, from the map as the launcher opens it after login, against the stand-in.
// Native graphics: geofence labels are bitmaps sized by measured text.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapJobsTest {
    /**
     * The same server object the map talks to; tests edit its state() JSON directly.
     */
    private StandInServer server;
    private ActivityController<MapActivity> controller;
    private MapActivity map;

    @Before
    public void openMapAfterLogin() throws Exception {
        server = StandIn.server();
        StandIn.signIn();
        // Granted before the splash screen starts, so neither screen asks for location or storage
        // access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        // Signed in, the splash screen routes to the map; its intent is reused so the map starts
        // exactly as it would from there.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(MapActivity.class, next).setup();
        map = controller.get();
        // devices 1, 2, 3, 5 and 6 have markers (4 is at 0,0)
        await(() -> map.mIsInitialDataLoaded && map.geofencesResult != null
                && map.mMap.getMarkers().stream().filter(m -> m.getTag() instanceof MarkerData)
                .map(Marker::getTitle).distinct().count() == 5);
    }

    @After
    public void closeMap() {
        // Destroys whichever map is current, including one a test rebuilt and assigned to
        // controller.
        controller.pause().stop().destroy();
    }

    @Test
    public void markersTailsGeofencesAndTheRefreshMergingChanges() {
        assertEquals(5, deviceMarkers());  // one marker per device on the first load
        assertTrue(marker("Truck 01").isVisible());   // downloaded icon
        assertTrue(marker("Truck 02").isVisible());   // tinted arrow
        // An inactive device still gets a marker, but it is hidden.
        assertFalse(marker("Van 02").isVisible());    // inactive device
        assertNull(marker("Car 02"));

        JsonObject truck2 = server.state().getAsJsonArray("device_groups").get(0).getAsJsonObject()
                .getAsJsonArray("items").get(1).getAsJsonObject();
        truck2.addProperty("lat", 54.7100);
        // changed_at is set to the current epoch second together with the new latitude.
        truck2.addProperty("changed_at", System.currentTimeMillis() / 1000);
        map.refresh();
        await(() -> marker("Truck 02") != null
                && Math.abs(marker("Truck 02").getPosition().latitude - 54.7100) < 0.001);
        assertEquals(5, deviceMarkers());
        // one tail per marker, Truck 01's of 4 points; the 2 active geofences with their labels
        assertEquals(5, map.mMap.getPolylines().size());
        assertEquals(1, map.mMap.getPolylines().stream().filter(p -> p.getPoints().size() == 4).count());
        assertEquals(2, map.mMap.getPolygons().size());
        // The two untagged markers are the geofence labels.
        assertEquals(2, map.mMap.getMarkers().stream().filter(m -> m.getTag() == null).count());
        assertEquals(2, map.polygonsWithDetails.size());

        // an active geofence without a colour is drawn too
        server.state().getAsJsonArray("geofences").get(1).getAsJsonObject().remove("polygon_color");
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MapActivity.class).setup();
        map = controller.get();
        await(() -> map.geofencesResult != null && map.mMap.getPolygons().size() == 2);
    }

    @Test
    public void clusteredRefreshKeepsOneTailPerDeviceAndOneDrawingPerGeofence() {
        map.tsEnableClustering.performClick();
        await(() -> map.mIsInitialDataLoaded);
        // Cleared so that the await below waits for this refresh's marker batch rather than for an
        // earlier one.
        map.mHandledMostMarkers = false;
        map.refresh();  // the next periodic refresh
        await(() -> map.mHandledMostMarkers);
        assertEquals(5, map.mMap.getPolylines().size());
        assertEquals(2, map.mMap.getPolygons().size());
        assertEquals(2, map.polygonsWithDetails.size());
    }

    @Test
    public void settingsSheetChangesTheMapAndIsKept() {
        map.ivShowMapSettings.performClick();
        // Lets the bottom sheet's expansion settle before its state is read.
        settle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, map.bsbShowSettings.getState());
        map.rlMapTypeSatelliteContainer.performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mMap.getMapType());
        map.tsShowTails.performClick();
        for (Polyline tail : map.mMap.getPolylines()) assertFalse(tail.isVisible());
        map.tsShowGeofences.performClick();
        for (Polygon zone : map.mMap.getPolygons()) assertFalse(zone.isVisible());
        map.tsShowSensors.performClick();
        map.tsEnableAutoZoom.performClick();

        LocationManager locations = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(54.70);
        fix.setLongitude(25.30);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);
        map.tsShowMyLocation.performClick();
        // With a GPS location already delivered, turning on my-location centres the camera on it.
        assertEquals(54.70, map.mMap.getCameraPosition().target.latitude, 1e-6);

        map.tsEnableClustering.performClick();
        // With clustering on, devices sit in the cluster manager's marker and cluster collections,
        // so their sum shows that drawing has resumed.
        await(() -> map.mIsInitialDataLoaded  // devices drawn by the cluster manager
                && map.mClusterManager.getMarkerCollection().getMarkers().size()
                + map.mClusterManager.getClusterMarkerCollection().getMarkers().size() > 0);
        map.ivHideMapSettings.performClick();
        settle();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, map.bsbShowSettings.getState());

        // A second map built without an intent reads the kept settings: each switch clicked above
        // is now the opposite of its starting state.
        ActivityController<MapActivity> again = Robolectric.buildActivity(MapActivity.class).setup();
        await(() -> again.get().mIsInitialDataLoaded);
        assertFalse(again.get().tsShowTails.isChecked());
        assertFalse(again.get().tsShowGeofences.isChecked());
        assertFalse(again.get().tsShowSensors.isChecked());
        assertFalse(again.get().tsEnableAutoZoom.isChecked());
        assertTrue(again.get().tsShowMyLocation.isChecked());
        assertTrue(again.get().tsEnableClustering.isChecked());
        again.pause().stop().destroy();
    }

    @Test
    public void drawerListsSortsSelectsHidesAndOpensBigGroups() {
        map.openDrawerButton.performClick();
        ObjectsAdapter objects = map.objectsAdapter;
        assertEquals("Trucks", objects.getGroup(0).title);
        // The ABC sort toggles: the first click puts Cars first and the second restores Trucks
        // first.
        map.sortByABCButton.performClick();
        assertEquals("Cars", objects.getGroup(0).title);
        map.sortByABCButton.performClick();
        assertEquals("Trucks", objects.getGroup(0).title);

        // getChildView with a null convertView builds a fresh row for group 0, child 0 (Truck 01);
        // clicking it selects the device.
        objects.getChildView(0, 0, false, null, map.expandable_list).performClick();
        assertEquals(1, map.prefs.getSelectedDeviceID());
        assertEquals(54.6872, map.mMap.getCameraPosition().target.latitude, 1e-4);
        assertEquals(15, map.mMap.getCameraPosition().zoom, 0);
        assertEquals(3, ((RecyclerView) map.findViewById(R.id.recyclerView_device_senors)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, map.sldidingNavigation.getVisibility());
        // Selecting the same device again leaves three sensors, not a repeated list.
        objects.getChildView(0, 0, false, null, map.expandable_list).performClick();  // the same again
        assertEquals(3, ((RecyclerView) map.findViewById(R.id.recyclerView_device_senors)).getAdapter().getItemCount());
        objects.getChildView(1, 1, false, null, map.expandable_list).performClick();  // Car 02: no marker
        // Car 02 has no marker, and the camera target ends up at latitude 0.
        assertEquals(0, map.mMap.getCameraPosition().target.latitude, 1e-6);

        map.refresh();  // the next periodic refresh
        await(() -> deviceMarkers() == 5);
        // Unticking the row's checkbox hides that device's marker.
        objects.getChildView(0, 0, false, null, map.expandable_list).findViewById(R.id.checkBox_device_active).performClick();
        assertFalse(marker("Truck 01").isVisible());

        // an account with a group of more than 150 devices: it opens as a full-screen list
        JsonObject big = new JsonObject();
        big.addProperty("title", "Trailers");
        big.add("items", new JsonArray());
        JsonObject parked = server.state().getAsJsonArray("device_groups").get(1).getAsJsonObject()
                .getAsJsonArray("items").get(1).getAsJsonObject();  // Car 02, at 0,0
        // Ids 100 to 250 inclusive make 151 trailers, one more than 150; copying Car 02 keeps them
        // all at 0,0.
        for (int id = 100; id <= 250; id++) {
            JsonObject trailer = parked.deepCopy();
            trailer.addProperty("id", id);
            trailer.addProperty("name", "Trailer " + id);
            big.getAsJsonArray("items").add(trailer);
        }
        server.state().getAsJsonArray("device_groups").add(big);
        settle();
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MapActivity.class).setup();
        map = controller.get();
        await(() -> map.mIsInitialDataLoaded && map.objectsAdapter.getGroupCount() == 4);
        // With every group collapsed, flat position 3 is the fourth group's header, the new
        // Trailers group.
        map.expandable_list.performItemClick(null, 3, 3);
        settle();
        assertEquals(View.VISIBLE, map.fullScreenFragmentContainer.getVisibility());
        // The full-screen list holds every one of the 151 trailers.
        assertEquals(151, ((ListView) map.findViewById(R.id.listView_bulk_devices)).getAdapter().getCount());
    }

    @Test
    public void slidingBarShowsDetailsEventsMapAndCloses() {
        map.mMap.performMarkerClick(marker("Truck 01"));
        assertEquals(View.VISIBLE, map.sldidingNavigation.getVisibility());

        map.objectDetailsNavigationButton.performClick();
        settle();
        assertEquals(R.drawable.sliding_out_object_details_active_icon,
                shadowOf(map.objectDetailsNavigationButton.getDrawable()).getCreatedFromResId());
        assertEquals("Truck 01", ((TextView) map.findViewById(R.id.textView_object_name)).getText().toString());

        map.notificationsCloseClickzoneLayout.performClick();
        settle();
        RecyclerView events = map.fragmentContainer.findViewById(R.id.recyclerView_events);
        // The events fragment loads asynchronously, so its count is awaited.
        await(() -> events.getAdapter().getItemCount() == 3);  // all of Truck 01's events

        map.mapNavigationButton.performClick();
        settle();
        assertNull(map.fragmentContainer.findViewById(R.id.recyclerView_events));
        assertEquals(R.drawable.sliding_out_map_active_icon,
                shadowOf(map.mapNavigationButton.getDrawable()).getCreatedFromResId());

        map.closeClickZone.performClick();
        // Closing the bar clears the selection to -1.
        assertEquals(-1, map.prefs.getSelectedDeviceID());
        assertEquals(View.GONE, map.sldidingNavigation.getVisibility());
        assertEquals(View.GONE, map.closeSlidingNavLayout.getVisibility());
    }

    @Test
    public void bellLoadsRecentEventsResetsTheBadgeAndMarksATappedEvent() {
        server.state().getAsJsonArray("events").get(2).getAsJsonObject().remove("latitude");  // Car 01 zone out
        // A stored count of 2 makes showBadge display the badge.
        map.prefs.setKeyNotificationsCount(2);
        map.showBadge();
        assertEquals(View.VISIBLE, map.badge.getVisibility());
        settle();  // the drawer's events list is added a second after the map opens

        map.notifications.performClick();
        // Opened without animation, so the list is in its final place at once.
        map.drawerLayout.openDrawer(Gravity.END, false);  // where the drawer's slide ends
        RecyclerView events = map.findViewById(R.id.right_drawer).findViewById(R.id.recyclerView_events);
        await(() -> events.getAdapter().getItemCount() == 5);  // the last 3 days
        // Loading the drawer's events resets the stored count and hides the badge.
        assertEquals(0, map.prefs.getKeyNotificationsCount());
        assertEquals(View.GONE, map.badge.getVisibility());

        // A RecyclerView creates child rows only after measure and layout; 480 by 1600 leaves room
        // for the third row used below.
        events.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        events.layout(0, 0, 480, 1600);
        events.getChildAt(0).performClick();  // the newest: Truck 01's overspeed
        Marker pin = marker("Overspeed");
        assertNotNull(pin);
        assertEquals(54.6868, pin.getPosition().latitude, 1e-9);
        assertEquals(54.6868, map.mMap.getCameraPosition().target.latitude, 1e-9);
        // The pin, placed at the event's own coordinates with the camera moved there, is tagged as
        // an event marker.
        assertEquals(MapActivity.MARKER_TYPE_EVENT, ((MarkerData) pin.getTag()).getMarkerType());

        map.refresh();  // the next marker batch draws the pin again, still as the event's
        // Waits for a new Marker object, which shows the refresh drew the pin again.
        await(() -> marker("Overspeed") != pin);
        assertEquals(MapActivity.MARKER_TYPE_EVENT, ((MarkerData) marker("Overspeed").getTag()).getMarkerType());
        assertEquals(1, ((MarkerData) marker("Overspeed").getTag()).getObjectId());
        events.getChildAt(2).performClick();  // Car 01's zone out, which has no position
        // An event without a latitude draws no pin.
        assertNull(marker("Zone out"));
    }

    @Test
    public void pushNotifiesRaisesTheBadgeAndTheRefreshedTokenIsSent() {
        settle();  // the drawer's events list, which a push refreshes, is added a second after start
        FcmListenerService fcm = Robolectric.setupService(FcmListenerService.class);
        fcm.onMessageReceived(new RemoteMessage("server",
                Collections.singletonMap("title", "Overspeed"), null));
        NotificationManager notifications = (NotificationManager) map.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 100.
        Notification shown = shadowOf(notifications).getNotification(100);
        assertEquals("Overspeed", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        await(() -> map.badge.getVisibility() == View.VISIBLE);
        assertEquals(1, map.prefs.getKeyNotificationsCount());

        Robolectric.setupService(FirebaseInstanceIDService.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, map.prefs.getFCMToken());
        // The refreshed token is stored in the prefs and also sent to the server, where it shows
        // up as the account's fcm_token.
        await(() -> server.state().getAsJsonObject("account").has("fcm_token")
                && token.equals(server.state().getAsJsonObject("account").get("fcm_token").getAsString()));

        // the map's badge receiver is released while the map is paused, and back when it resumes
        map.prefs.setKeyNotificationsCount(0);
        // A count of zero hides the badge before the pause.
        map.showBadge();
        controller.pause();
        map.prefs.setKeyNotificationsCount(3);
        LocalBroadcastManager.getInstance(map).sendBroadcastSync(new Intent("notificationBadge"));
        // While the map is paused the broadcast has no effect: the badge stays hidden although the
        // count is 3.
        assertEquals(View.GONE, map.badge.getVisibility());
        controller.resume();
        // On resume the badge shows the stored count of 3.
        assertEquals(View.VISIBLE, map.badge.getVisibility());
    }

    @Test
    public void refusedKeyLogsOut() {
        // The map's stored key no longer matches the server's, so the next request is refused.
        server.state().getAsJsonObject("account").addProperty("api_hash", "renewed-elsewhere");
        map.refresh();
        await(map::isFinishing);
        assertNull(map.prefs.getAPIKey());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheKeyAndOpensLogin() {
        map.logoutButton.performClick();
        // The key is cleared both in DataSaver and in the prefs.
        assertNull(DataSaver.getInstance(map).load("api_key"));
        assertNull(map.prefs.getAPIKey());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        assertTrue(map.isFinishing());
    }

    private Marker marker(String title) {
        for (Marker marker : map.mMap.getMarkers()) {
            // Compared as title.equals, so markers without a title never match; null means no
            // marker has that title.
            if (title.equals(marker.getTitle())) return marker;
        }
        return null;
    }

    private long deviceMarkers() {
        // Counts only markers tagged with MarkerData, leaving out the untagged geofence labels.
        return map.mMap.getMarkers().stream().filter(m -> m.getTag() instanceof MarkerData).count();
    }

    // Waits for server answers and icon downloads, letting time pass: the image loader hands over
    // finished downloads in batches 200 ms apart
    private static void await(BooleanSupplier condition) {
        // Each poll moves the clock 50 ms, so a 200 ms batch arrives within about four polls.
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private static void settle() {
        // Advances the main looper's clock by one second, running every task due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
