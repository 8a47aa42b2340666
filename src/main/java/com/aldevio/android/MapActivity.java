/*
 * Shows tracked devices on a Google map and keeps them current. onMapReady sets up the map,
 * initMap chooses plain markers or a ClusterManager from the clustering pref, and refresh loads
 * every device group or, after the first load, only the changes since mGetDevicesLatestTime.
 * handleGetDevicesResponse merges the data, prepareMarkers builds one cluster item per device
 * (arrows are drawn locally, other icons are downloaded through CustomTarget), and
 * handlePreparedMarkers draws devices, event pins, geofences and tails, moves the camera and
 * updates the left drawer. A Timer repeats refresh about every ten seconds while the activity is
 * resumed. Id-keyed maps, the selected device in prefs and the camera flags are shared by the map
 * callbacks, the drawers and the overlay fragments.
 */
package com.aldevio.android;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.nekocode.badge.BadgeDrawable;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.GridBasedAlgorithm;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.velmenex.R;
import com.aldevio.android.adapters.AwesomeAdapter;
import com.aldevio.android.adapters.DeviceSensorsAdapter;
import com.aldevio.android.adapters.ObjectsAdapter;
import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetDevicesItem;
import com.aldevio.android.api.responses.GetDevicesLatestResponse;
import com.aldevio.android.api.responses.GetGeofencesResult;
import com.aldevio.android.api.responses.RefreshFCMTokenResult;
import com.aldevio.android.custom.NonScrollExpandableListView;
import com.aldevio.android.custom.TintableSwitch;
import com.aldevio.android.fragments.AllEventsFragment;
import com.aldevio.android.fragments.BulkDevicesFragment;
import com.aldevio.android.fragments.EventsFragment;
import com.aldevio.android.fragments.HistoryFragment;
import com.aldevio.android.fragments.ObjectDetailsFragment;
import com.aldevio.android.history.search.HistorySearch;
import com.aldevio.android.interfaces.IDeviceListener;
import com.aldevio.android.models.DashboardItem;
import com.aldevio.android.models.Device;
import com.aldevio.android.models.Event;
import com.aldevio.android.models.Geofence;
import com.aldevio.android.models.Icon;
import com.aldevio.android.models.MarkerData;
import com.aldevio.android.models.MyClusterItem;
import com.aldevio.android.models.PolygonWithName;
import com.aldevio.android.models.Sensor;
import com.aldevio.android.models.TailItem;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.IconColorHelper;
import com.aldevio.android.utils.LanguageHelper;
import com.aldevio.android.utils.MainApplication;
import com.aldevio.android.utils.MapActivityHelper.NavigationItem;
import com.aldevio.android.utils.MarkerClustering;
import com.aldevio.android.utils.MyGridView;
import com.aldevio.android.utils.Utils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The map, the ClusterManager and the fragments call back into this activity through these
 * interfaces. Which marker and info-window listeners are active depends on the clustering pref, as
 * set in initMap.
 */
public class MapActivity extends MarkerClustering implements OnMapReadyCallback, IDeviceListener,
        GoogleMap.InfoWindowAdapter, AllEventsFragment.IEventClickListener,
        GoogleMap.OnCameraMoveStartedListener,GoogleMap.OnCameraMoveListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener {

    /**
     * Intent extra read in onActivityResult for REQUEST_OPEN_MENU. It holds an Event as JSON that
     * Gson parses, and the value "-" means that no event was chosen.
     */
    public static final String EXTRA_EVENT = "com.smartlocalizaaclient.androidevent";
    /**
     * Delay before setupRightDrawer adds the events fragment to the right drawer.
     */
    private static final long DELAY_RIGHT_DRAWER_MS = 1000;
    /**
     * Number of marker batches an event pin lives through. handleTimesToShow lowers the count once
     * per addEventMarkers call, so a pin that starts at 6 is redrawn in five batches and dropped
     * in the sixth, unless a tap resets it to 6.
     */
    private static final int MAP_REFRESH_TIMES_TO_SHOW = 6;
    /**
     * While true, the next refresh, response or handlePreparedMarkers call clears the flag and
     * skips its work once. onDeviceChangeActive sets it around its marker changes.
     */
    public boolean mDataIsBeingUpdated;
    /**
     * Created in initMap only when clustering is enabled, and used only on paths guarded by
     * prefs.isClusteringEnabled().
     */
    public ClusterManager<MyClusterItem> mClusterManager;


    /**
     * Request code for the location settings screen opened from showGPSDisabledDialog.
     * onActivityResult then re-checks the location without toggling the pref.
     */
    private static final int REQUEST_ENABLE_GPS = 1;
    /**
     * Zoom level used whenever the camera centres on one device, event or the user's own location.
     */
    private static final float MAP_CENTER_IN_DEFAULT_DISTANCE = 15;
    /**
     * Zoom level the zoom-out button animates to, far enough out to show whole continents.
     */
    private static final float MAP_ZOOM_OUT_DISTANCE = 2f;
    /**
     * While the camera zoom is at or above 3, CAMERA_MOVED shows the zoom-out button; below 3 it
     * hides it. After zoomOut to level 2 the button is hidden.
     */
    private static final float MAP_ZOOM_DISTANCE_TO_SHOW_ZOOM_OUT = 3f;
    /**
     * The codes from here on are states passed to handleMapControlButtonsState. Only their
     * distinctness matters; each selects one case of the switch.
     */
    private static final int CENTERED_IN = 2;
    private static final int DEVICE_MARKER_CLICKED = 7;
    private static final int EVENT_MARKER_CLICKED = 6;
    private static final int CAMERA_MOVED = 9;
    private static final int CLOSED_SLIDING_NAVIGATION = 8;
    private static final int USER_MOVED_CAMERA = 3;
    private static final int ZOOMED_OUT = 1;
    private static final int DEVICE_SELECTED = 4;
    /**
     * Device id to map marker id, rebuilt empty at the start of each batch in prepareMarkers. In
     * cluster mode the renderer maps each device inside a cluster to the cluster marker's id.
     */
    public HashMap<Integer, String> mDeviceIdMarkerIds;
    public final String TAG = this.getClass().getSimpleName();
    /**
     * Last value read from the database on-off node in showCommercialDialog. Any value other than
     * "off" shows the dialog.
     */
    public String commercialScreenBoolean = "";
    /**
     * Link the commercial banner opens until the database listener replaces it with the stored
     * value.
     */
    public String linkCommercialScreen = "http://203.0.113.10/authentication/create";
    private static final int EVENT_SELECTED = 5;
    private static final int MAP_ANIMATION_DURATION_MS = 1000;
    /**
     * Timer period in runTimer: 10 000 ms.
     */
    private static final long MAP_REFRESH_INTERVAL_MS = 10 * 1000;
    /**
     * Set at the start of every refresh call. The timer compares against it so that a tick coming
     * soon after another refresh is skipped.
     */
    public long lastRefreshTime;
    /**
     * Object id taken from the last tapped marker tag or from the last device selected in the
     * list. The notifications tab passes it to EventsFragment as "eventId".
     */
    public int mMarkerId;
    /**
     * -1 means no event is selected. getInfoWindowType picks the event info window while it holds
     * an id, and getInfoWindow sets it back to -1 after building that window.
     */
    private int mSelectedEventId = -1;
    private DeviceSensorsAdapter mDeviceSensorsAdapter;
    /**
     * Registered anew in setUpBadge on every resume and unregistered in onPause, so it receives
     * broadcasts only while the activity is in the foreground.
     */
    private BroadcastReceiver mBadgeReceiver;


    /**
     * Set when the user or the zoom-out button changed the zoom. navigateToChangedLocation then
     * keeps the current zoom and only pans.
     */
    private boolean mUserChangedZoomLevel;
    /**
     * Set when the user dragged the camera or picked an event. navigateToChangedLocation then
     * stops following the selected device until a device or centre-in resets it.
     */
    private boolean mUserMovedCamera;

    /**
     * Marker types stored in each marker's MarkerData tag. handleMarkerClick uses them to tell
     * event pins from device markers.
     */
    public static final int MARKER_TYPE_EVENT = 1;
    public static final int MARKER_TYPE_DEVICE = 2;

    @BindView(R.id.sliding_navigation)
    RelativeLayout sldidingNavigation;
    public GoogleMap mMap;
    /**
     * Every device of every group in one flat list, rebuilt from mGetDevicesItems after each
     * response. prepareMarkers and the lookups by id read it.
     */
    public ArrayList<Device> mAllDevices;
    /**
     * Device groups from the last full load. Incremental loads replace matching devices inside
     * these groups in place.
     */
    public ArrayList<GetDevicesItem> mGetDevicesItems;
    public AllEventsFragment mRecentEventsFragment;
    public BottomSheetBehavior<View> bsbShowSettings;


    /**
     * Request code whose result makes the objects adapter redraw its rows.
     */
    public static final int NEW_OBJECT = 20;

    private AwesomeAdapter<DashboardItem> adapter;
    /**
     * Holds the most recently created download target. mStartedTargets keeps every target of the
     * batch.
     */
    CustomTarget customTarget;
    Target target;

    // Map elements
    private HashMap<Integer, MyClusterItem> mDeviceIdClusterItems = new HashMap<>();
    /**
     * Event id to the pin's cluster item. Together with mEventIdTimesToShow and mEventIdEvents it
     * is added to in addToEventsToShowList and emptied in handleTimesToShow, so the three stay
     * keyed by the same events.
     */
    private SparseArray<MyClusterItem> mEventIdClusterItems = new SparseArray<>();
    /**
     * Event id to the number of batches left. A SparseIntArray returns 0 for a missing key, so 0
     * is used as "not shown" and a stored count stays above 0.
     */
    private SparseIntArray mEventIdTimesToShow = new SparseIntArray();
    /**
     * Device id to plain map marker, filled by the non-cluster paths of addMarkers and addMarker.
     * deviceChangeActive and findMarker look markers up here.
     */
    private HashMap<Integer, Marker> mDeviceIdMarkers = new HashMap<>();
    /**
     * One tail polyline per device. handlePreparedMarkers removes the old line before storing the
     * new one.
     */
    private HashMap<Integer, Polyline> mDeviceIdPolylines = new HashMap<>();

    /**
     * Cluster item id (the device id) to its Device. getInfoWindow reads it with the selected
     * device id.
     */
    private HashMap<Integer, Device> mMarkerIdDevices = new HashMap<>();
    /**
     * Event id to the Event whose details the event info window shows.
     */
    private SparseArray<Event> mEventIdEvents = new SparseArray<>();
    /**
     * False while a batch is being prepared and true once handlePreparedMarkers has run. An icon
     * that finishes downloading after that point is added on its own through addMarker.
     */
    public boolean mHandledMostMarkers;
    /**
     * Server time from the last incremental response, sent with the next getDevicesLatest call so
     * that only newer changes come back. It is 0 before the first such response.
     */
    public long mGetDevicesLatestTime = 0;

    /**
     * Chooses between the full and the incremental load in refresh. It is set at the end of
     * handlePreparedMarkers, or in handleGetDevicesResponse when there are no devices. Setting it
     * to false forces the next refresh to reload everything.
     */
    public boolean mIsInitialDataLoaded;
    /**
     * Count of cluster items built in the current batch. It is only compared with the list size to
     * log missing icons.
     */
    private int mMarkersPrepared;
    /**
     * Makes the first drawer update build the expandable list and later updates only swap its
     * data.
     */
    private boolean mIsMenuSetUp = false;

    /**
     * Created by runTimer, then cancelled, purged and set to null in onPause, so onResume or
     * onMapReady can start a new one.
     */
    private Timer timer;
    public ObjectsAdapter objectsAdapter;

    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    public static final int REQUEST_OPEN_MENU = 2;

    /**
     * Strong references to this batch's download targets. Picasso holds targets weakly, so without
     * this list a target could be collected before its callback arrives.
     */
    private ArrayList<CustomTarget> mStartedTargets;
    /**
     * Ids of devices whose icon download has started and not yet succeeded. onBitmapLoaded removes
     * each id, and handlePreparedMarkers logs what remains.
     */
    public ArrayList<Integer> mStartedIconDownloadDeviceIds;
    /**
     * The fragment shown over the map in fragment_container, or the bulk devices fragment. null
     * means the plain map is showing, and the add-or-replace choice in each tab handler depends on
     * it.
     */
    private Fragment lastFragment;

    /**
     * Polygon and name-label pairs now on the map. putGeofenceNameMarkers refills it, and the
     * geofence switch toggles their visibility.
     */
    ArrayList<PolygonWithName> polygonsWithDetails = new ArrayList<>();

    /**
     * Written by the first token listener when the instance id request succeeds.
     */
    String tempFmc = null;

    @Override
    public boolean shouldShownDeviceSensors() {
        // The sensors strip is shown only while the show-sensors pref is on.
        return prefs.isShowSensorsEnabled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with no device selected. -1 is the "none" value read by the selection checks
        // throughout.
        prefs.setSelectedDeviceID(-1);
        Firebase.setAndroidContext(this);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later in onMapReady. Everything that touches mMap, including the first
        // refresh and the timer, waits for that callback.
        mapFragment.getMapAsync(this);
        ivDashboardLogo.setImageResource(R.mipmap.ic_launcher);

        // The sensors list, the drawers and the bottom sheet are wired here, before the map
        // exists. Their listeners that use mMap run only after user input.
        setupDeviceSensorsList();

        setupLeftDrawer();
        setupRightDrawer();
        setupBottomSheet();
        features();
        // Two instance id requests are made. The first only keeps the token in tempFmc, and the
        // second stores it in prefs when it succeeds; a failure is only logged.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        tempFmc = instanceIdResult.getToken();
                    }
                });
        if (tempFmc == null) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "getInstanceId failed", task.getException());
                                return;
                            }

                            // Get new Instance ID token
                            String token = task.getResult().getToken();

                            if (token != null) {
                                prefs.setFCMToken(token);
                            }

                            // Log
                            Log.d(TAG, "getInstanceId: token received");
                        }
                    });
        }
        // With a stored API key, the token already in prefs is sent to the server and the outcome
        // is logged or shown as a toast. Without a key, the refreshed flag is set, and onResume
        // then calls sendFCMTokenToServer.
        String apiKey = prefs.getAPIKey();
        if (apiKey != null) {
            API.get(getBaseContext())
                    .refreshFCMToken(apiKey, LanguageHelper.getLanguage(this), prefs.getFCMToken())
                    .enqueue(new Callback<RefreshFCMTokenResult>() {
                        @Override
                        public void onResponse(@NonNull Call<RefreshFCMTokenResult> call, @NonNull Response<RefreshFCMTokenResult> response) {
                            Log.d(TAG, "onResponse: ");
                            if (response.isSuccessful()) {
                                RefreshFCMTokenResult result = response.body();
                                if (result != null) {
                                    Log.d(TAG, "Refresh token success:" + result);
                                } else {
                                    Log.d(TAG, "onResponse: result=null");
                                    Toast.makeText(MapActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Log.e(TAG, "Refresh token fail: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<RefreshFCMTokenResult> call, @NonNull Throwable t) {
                            Log.e(TAG, "onFailure: ");
                            Toast.makeText(MapActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            prefs.setIsFCMTokenRefreshed(true);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the activity visible. handleGetDevicesResponse checks this and stops before
        // drawing markers while the activity is paused.
        MainApplication.MapActivityResumed();
        // Before the map is ready mMap is null, and onMapReady starts the timer instead.
        if (mMap != null) {
            runTimer();
        }
        if (prefs.getIsFCMTokenRefreshed()) {
            sendFCMTokenToServer();
        }
        setUpBadge();
        // The flag is cleared first so the forced full reload happens once per request for
        // regeneration.
        if (MainApplication.isApiRegenerationNeeded()) {
            MainApplication.setApiRegenerationNeeded(false);
            mIsInitialDataLoaded = false;
            refresh();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        MainApplication.MapActivityPaused();
        // Pairs with the registration in setUpBadge on every resume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBadgeReceiver);
        // timer is null when the map never became ready; the catch absorbs that case, and nulling
        // the field lets runTimer start fresh on the next resume.
        try {
            timer.cancel();
            timer.purge();
            timer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new object may have been added, so the drawer list redraws.
        if (requestCode == NEW_OBJECT) {
            objectsAdapter.notifyDataSetChanged();
        }
        if (requestCode == REQUEST_ENABLE_GPS) {
            Log.d(TAG, "onActivityResult: requestCode=REQUEST_ENABLE_GPS");
            // Both results lead to a re-check. Passing false keeps the show-my-location pref as it
            // is and only tries to centre on the user again.
            if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                showMyLocation(false);
            }
        } else if (requestCode == REQUEST_OPEN_MENU) {
            if (resultCode == RESULT_OK && data != null) {
                String eventString = data.getStringExtra(EXTRA_EVENT);
                // "-" is the marker for "no event chosen". Any other value is parsed and handled
                // like a tap in the events drawer.
                if (!eventString.equals("-")) {
                    Event event = new Gson().fromJson(eventString, Event.class);
                    onEventClick(event);
                } else {
                    Log.d(TAG, "onActivityResult: eventString.equals(Default.UNSET_STRING)");
                }
            } else {
                Log.d(TAG, "onActivityResult: resultCode != RESULT_OK || mData == null");
            }
        }
    }

    @BindView(R.id.control_layout)
    LinearLayout controlLayout;
    @BindView(R.id.footer_layout)
    LinearLayout footerLayout;
    @BindView(R.id.nodata_layout)
    View nodata_layout;
    @BindView(R.id.content_layout)
    View content_layout;
    @BindView(R.id.logoutButton)
    TextView logoutButton;
    @BindView(R.id.logoutButtonEmptyList)
    TextView logoutButtonEmptyList;
    @BindView(R.id.ll_logout_button_empty_list_container)
    RelativeLayout llLogoutButtonEmptyListContainer;
    @BindView(R.id.menu_drawer)
    LinearLayout menuDrawer;
    @BindView(R.id.expandable_list)
    NonScrollExpandableListView expandable_list;
    @BindView(R.id.s_gridview)
    MyGridView gridview;
    @BindView(R.id.drawer_layout_mapactivity)
    DrawerLayout drawerLayout;
    @BindView(R.id.open_drawer)
    ImageView openDrawerButton;
    @BindView(R.id.dashboard_logo)
    ImageView ivDashboardLogo;
    @BindView(R.id.close_drawer)
    ImageView closeDrawerButton;
    @BindView(R.id.notification)
    ImageView notifications;
    @BindView(R.id.badge)
    TextView badge;

    @BindView(R.id.close_clickzone)
    View closeClickZone;

    @BindView(R.id.updatetimer)
    TextView updatetimer;


    @BindView(R.id.imageView_sort)
    ImageView sortByABCButton;

    @BindView(R.id.map_navigation_button)
    ImageView mapNavigationButton;
    @BindView(R.id.history_navigation_button)
    ImageView historyNavigationButton;
    @BindView(R.id.object_details_navigation_button)
    ImageView objectDetailsNavigationButton;
    @BindView(R.id.imageview_center_in)
    ImageView ivCenterIn;
    @BindView(R.id.imageview_zoom_out)
    ImageView ivZoomOut;


    @BindView(R.id.fragment_container)
    FrameLayout fragmentContainer;

    @BindView(R.id.frame_layout_map)
    FrameLayout frameLayout;

    @BindView(R.id.full_screen_fragment_container)
    FrameLayout fullScreenFragmentContainer;
    @BindView(R.id.events_close_clickzones_layout)
    RelativeLayout notificationsCloseClickzoneLayout;

    @BindView(R.id.close_sliding_icon_layout)
    FrameLayout closeSlidingNavLayout;

    @BindView(R.id.linearLayout_map_type_normal_container)
    RelativeLayout rlMapTypeNormalContainer;
    @BindView(R.id.linearLayout_map_type_hybrid_container)
    RelativeLayout rlMapTypeHybridContainer;
    @BindView(R.id.linearLayout_map_type_satellite_container)
    RelativeLayout rlMapTypeSatelliteContainer;
    @BindView(R.id.linearLayout_map_type_terrain_container)
    RelativeLayout rlMapTypeTerrainContainer;
    @BindView(R.id.imageView_map_type_normal)
    ImageView ivMapTypeNormal;
    @BindView(R.id.imageView_map_type_hybrid)
    ImageView ivMapTypeHybrid;
    @BindView(R.id.imageView_map_type_satellite)
    ImageView ivMapTypeSatellite;
    @BindView(R.id.imageView_map_type_terrain)
    ImageView ivMapTypeTerrain;
    @BindView(R.id.textView_map_type_normal)
    TextView tvMapTypeNormal;
    @BindView(R.id.textView_map_type_hybrid)
    TextView tvMapTypeHybrid;
    @BindView(R.id.textView_map_type_satellite)
    TextView tvMapTypeSatellite;
    @BindView(R.id.textView_map_type_terrain)
    TextView tvMapTypeTerrain;

    @BindView(R.id.imageView_hide_settings)
    ImageView ivHideMapSettings;
    @BindView(R.id.imageView_show_settings)
    ImageView ivShowMapSettings;
    @BindView(R.id.switch_show_sensors)
    TintableSwitch tsShowSensors;
    @BindView(R.id.switch_show_tails)
    TintableSwitch tsShowTails;
    @BindView(R.id.switch_show_geofences)
    TintableSwitch tsShowGeofences;
    @BindView(R.id.switch_show_my_location)
    TintableSwitch tsShowMyLocation;
    @BindView(R.id.switch_enable_auto_zoom)
    TintableSwitch tsEnableAutoZoom;
    @BindView(R.id.switch_enable_clustering)
    TintableSwitch tsEnableClustering;

    private void setupDeviceSensorsList() {
        // Horizontal strip of sensor chips under the map. It starts empty, and showDeviceSensors
        // fills it for the selected device.
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(MapActivity.this, LinearLayoutManager.HORIZONTAL, false);
        mDeviceSensorsAdapter = new DeviceSensorsAdapter(new ArrayList<Sensor>(), this);
        rvDeviceSensors.setLayoutManager(layoutManager);
        rvDeviceSensors.setAdapter(mDeviceSensorsAdapter);
    }

    private void setupBottomSheet() {
        // The settings sheet starts hidden with a 300 px peek height. The settings button then
        // cycles it between hidden, expanded and collapsed.
        bsbShowSettings = BottomSheetBehavior.from(findViewById(R.id.nestedScrollView_container));
        bsbShowSettings.setHideable(true);
        bsbShowSettings.setPeekHeight(300);
        bsbShowSettings.setState(BottomSheetBehavior.STATE_HIDDEN);


        // Each map type tile hands its type to changeMapType, which does nothing when that type is
        // already active.
        rlMapTypeNormalContainer.setOnClickListener(view -> {
            changeMapType(GoogleMap.MAP_TYPE_NORMAL);
        });

        rlMapTypeHybridContainer.setOnClickListener(view -> {
            changeMapType(GoogleMap.MAP_TYPE_HYBRID);
        });

        rlMapTypeSatelliteContainer.setOnClickListener(view -> {
            changeMapType(GoogleMap.MAP_TYPE_SATELLITE);
        });

        rlMapTypeTerrainContainer.setOnClickListener(view -> {
            changeMapType(GoogleMap.MAP_TYPE_TERRAIN);
        });

        tsShowSensors.setThumbColor(ContextCompat.getColor(this, R.color.primary));
        tsShowSensors.setChecked(prefs.isShowSensorsEnabled());
        // Flips the pref. Turning it off hides the strip right away; turning it on shows sensors
        // at the next device selection.
        tsShowSensors.setOnClickListener(view -> {
            prefs.setShowSensorsEnabled(!prefs.isShowSensorsEnabled());
            if (!prefs.isShowSensorsEnabled() && rvDeviceSensors.getVisibility() == View.VISIBLE) {
                rvDeviceSensors.setVisibility(View.GONE);
            }
        });

        tsShowTails.setThumbColor(ContextCompat.getColor(this, R.color.primary));
        tsShowTails.setChecked(prefs.isShowTailsEnabled());
        // Only the tails already on the map are changed here. New polylines read the pref when
        // handlePreparedMarkers creates them.
        tsShowTails.setOnClickListener(view -> {
                    prefs.setShowTailsEnabled(!prefs.isShowTailsEnabled());
                    if (prefs.isShowTailsEnabled()) {
                        for (Polyline poly : mDeviceIdPolylines.values()) {
                            poly.setVisible(true);
                        }
                    } else {
                        for (Polyline poly : mDeviceIdPolylines.values()) {
                            poly.setVisible(false);
                        }
                    }
                }
        );

        tsShowGeofences.setThumbColor(ContextCompat.getColor(this, R.color.primary));
        tsShowGeofences.setChecked(prefs.isShowGeofencesEnabled());
        // The pref is read before it is flipped, so the current value decides whether every stored
        // polygon and label is hidden or shown.
        tsShowGeofences.setOnClickListener(view -> {
            if (prefs.isShowGeofencesEnabled()) {
                for (PolygonWithName polygonWithName : polygonsWithDetails) {
                    polygonWithName.getMarker().setVisible(false);
                    polygonWithName.getPolygon().setVisible(false);
                }
                prefs.setShowGeofencesEnabled(false);
            } else {
                for (PolygonWithName polygonWithName : polygonsWithDetails) {
                    polygonWithName.getMarker().setVisible(true);
                    polygonWithName.getPolygon().setVisible(true);
                }
                prefs.setShowGeofencesEnabled(true);
            }
        });

        tsShowMyLocation.setThumbColor(ContextCompat.getColor(this, R.color.primary));
        tsShowMyLocation.setChecked(prefs.isShowMyLocationEnabled());
        // showMyLocation(true) toggles the pref itself and then centres on the user if the pref is
        // now on.
        tsShowMyLocation.setOnClickListener(view -> {
            showMyLocation(true);
        });

        tsEnableAutoZoom.setThumbColor(ContextCompat.getColor(this, R.color.primary));
        tsEnableAutoZoom.setChecked(prefs.isAutoZoomEnabled());
        // Read in handlePreparedMarkers to decide whether each batch moves the camera to fit the
        // devices.
        tsEnableAutoZoom.setOnClickListener(view -> {
            prefs.setAutoZoomEnabled(!prefs.isAutoZoomEnabled());
        });

        tsEnableClustering.setThumbColor(ContextCompat.getColor(this, R.color.primary));
        tsEnableClustering.setChecked(prefs.isClusteringEnabled());
        // Switching modes clears the map, rebuilds the listeners for the new mode and forces a
        // full reload, since markers from one mode cannot be reused in the other.
        tsEnableClustering.setOnClickListener(view -> {
            prefs.setClusteringEnabled(!prefs.isClusteringEnabled());
            mIsInitialDataLoaded = false;
            initMap();
            refresh();
        });
    }

    private void changeMapType(int mapType) {
        // Needs mMap to be ready. The chosen type's icon and label turn primary-coloured with a
        // primary border, and the other three turn grey. For example, picking SATELLITE while
        // NORMAL is active greys NORMAL, HYBRID and TERRAIN.
        switch (mapType) {
            case GoogleMap.MAP_TYPE_NORMAL:
                if (mMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    ivMapTypeNormal.setColorFilter(ContextCompat.getColor(this, R.color.primary));
                    ivMapTypeNormal.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_color_primary_border));
                    tvMapTypeNormal.setTextColor(ContextCompat.getColor(this, R.color.primary));

                    ivMapTypeHybrid.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeHybrid.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeHybrid.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                    ivMapTypeSatellite.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeSatellite.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeSatellite.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                    ivMapTypeTerrain.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeTerrain.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeTerrain.setTextColor(ContextCompat.getColor(this, R.color.grey2));
                }
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
                if (mMap.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    ivMapTypeNormal.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeNormal.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeNormal.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                    ivMapTypeHybrid.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeHybrid.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeHybrid.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                    ivMapTypeSatellite.setColorFilter(ContextCompat.getColor(this, R.color.primary));
                    ivMapTypeSatellite.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_color_primary_border));
                    tvMapTypeSatellite.setTextColor(ContextCompat.getColor(this, R.color.primary));

                    ivMapTypeTerrain.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeTerrain.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeTerrain.setTextColor(ContextCompat.getColor(this, R.color.grey2));
                }
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                if (mMap.getMapType() != GoogleMap.MAP_TYPE_TERRAIN) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    ivMapTypeNormal.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeNormal.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeNormal.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                    ivMapTypeHybrid.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeHybrid.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeHybrid.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                    ivMapTypeSatellite.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeSatellite.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeSatellite.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                    ivMapTypeTerrain.setColorFilter(ContextCompat.getColor(this, R.color.primary));
                    ivMapTypeTerrain.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_color_primary_border));
                    tvMapTypeTerrain.setTextColor(ContextCompat.getColor(this, R.color.primary));
                }
                break;
            case GoogleMap.MAP_TYPE_HYBRID:
                if (mMap.getMapType() != GoogleMap.MAP_TYPE_HYBRID) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    ivMapTypeNormal.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeNormal.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeNormal.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                    ivMapTypeHybrid.setColorFilter(ContextCompat.getColor(this, R.color.primary));
                    ivMapTypeHybrid.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_color_primary_border));
                    tvMapTypeHybrid.setTextColor(ContextCompat.getColor(this, R.color.primary));

                    ivMapTypeSatellite.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeSatellite.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeSatellite.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                    ivMapTypeTerrain.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeTerrain.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeTerrain.setTextColor(ContextCompat.getColor(this, R.color.grey2));
                }
                break;
        }
    }

    private void setupRightDrawer() {
        // Fragments
        mRecentEventsFragment = new AllEventsFragment();

        // The Handler is created on the main thread, so the delayed transaction also runs there,
        // one second after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getSupportFragmentManager().beginTransaction().add(R.id.right_drawer, mRecentEventsFragment, AllEventsFragment.TAG).commit();
            }
        }, DELAY_RIGHT_DRAWER_MS);
    }

    private void setupLeftDrawer() {
        // bringToFront puts the menu drawer above its sibling views in the layout so it is not
        // covered when opened.
        LinearLayout menuDrawerLayout = findViewById(R.id.menu_drawer);
        menuDrawerLayout.bringToFront();
        // LOCKED_CLOSED stops the edge swipe; the open button still opens the drawer through
        // openDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Grid adapter for the dashboard tiles. It reuses convertView when one is given and fills
        // the icon and title from the DashboardItem.
        adapter = new AwesomeAdapter<DashboardItem>(this) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = getLayoutInflater();
                    convertView = inflater.inflate(R.layout.adapter_dashboard, parent, false);
                }
                DashboardItem currentItem = getItem(position);
                ImageView image = (ImageView) convertView.findViewById(R.id.image);
                TextView title = (TextView) convertView.findViewById(R.id.title);
                if (currentItem != null) {
                    image.setImageResource(currentItem.resId);
                }
                title.setText(getString(currentItem.titleResId));
                return convertView;
            }
        };
        // Each tile opens its activity class through REQUEST_OPEN_MENU. The results of those
        // activities can carry an event back to onActivityResult.
        ArrayList<DashboardItem> items = new ArrayList<>();
        items.add(new DashboardItem(R.string.history, R.drawable.icon_history, HistorySearch.class));
        items.add(new DashboardItem(R.string.gprs_commands, R.drawable.gprscommandsent, GpsSendActivity.class));
        items.add(new DashboardItem(R.string.events, R.drawable.icon_events, EventsActivity.class));
        items.add(new DashboardItem(R.string.tools, R.drawable.icon_tools, ToolsActivity.class));
        items.add(new DashboardItem(R.string.setup, R.drawable.icon_setup, SetupActivity.class));
        items.add(new DashboardItem(R.string.myAccount, R.drawable.icon_myaccount, MyAccountActivity.class));
        adapter.setArray(items);

        gridview.setAdapter(adapter);
        setOnclickListeners();
    }

    private void closeNavDrawer() {
        drawerLayout.closeDrawer(Gravity.START, true);
    }

    private void setOnclickListeners() {
        sortByABCButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter exists only after the first device load has built the menu, so
                // earlier taps are ignored.
                if (objectsAdapter == null) {
                    return;
                }
                // Sorting works on a copy, so mGetDevicesItems keeps its server order and the
                // second tap can restore it. Groups are compared by title ignoring case, so
                // "alpha" comes before "Beta".
                if (!objectsAdapter.getShouldSortByABC()) {
                    List<GetDevicesItem> sortedObjects = new ArrayList<>(mGetDevicesItems);
                    Collections.sort(sortedObjects, new Comparator<GetDevicesItem>() {
                        @Override
                        public int compare(GetDevicesItem lhs, GetDevicesItem rhs) {
                            return lhs.title.compareToIgnoreCase(rhs.title);
                        }
                    });
                    objectsAdapter.setShouldSortByABC(true);
                    objectsAdapter.setArray((ArrayList<GetDevicesItem>) sortedObjects);
                    // Groups are collapsed before the data changes, so no group stays expanded at
                    // a position that now holds a different group.
                    collapseExpandableList();
                    objectsAdapter.notifyDataSetChanged();

                    sortByABCButton.setImageResource(R.drawable.sort_clicked);
                } else {
                    collapseExpandableList();
                    objectsAdapter.setShouldSortByABC(false);
                    objectsAdapter.setArray(mGetDevicesItems);
                    objectsAdapter.notifyDataSetChanged();

                    sortByABCButton.setImageResource(R.drawable.sort);
                }
            }
        });

        openDrawerButton.setOnClickListener(view -> {
            // The settings sheet is hidden first so it does not stay above the opened drawer.
            if (bsbShowSettings.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                bsbShowSettings.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
            drawerLayout.openDrawer(Gravity.START, true);
        });
        closeDrawerButton.setOnClickListener(view -> closeNavDrawer());


        // A tile with an activity class starts it for a result; a tile with a null class opens an
        // email chooser addressed to the support address from resources. Any exception is logged
        // and shown as a generic error toast.
        gridview.setOnItemClickListener((parent, view, position, id) -> {
            try {
                Class<?> intentClass = adapter.getItem(position).activityClass;
                if (intentClass != null) {
                    startActivityForResult(new Intent(MapActivity.this, intentClass), REQUEST_OPEN_MENU);
                } else {
                    Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", getResources().getString(R.string.support_email), null));
                    email.putExtra(Intent.EXTRA_SUBJECT, "Support");
                    email.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(email, getString(R.string.sendEmail)));
                }
            } catch (Exception e) {
                Log.e(TAG, "setOnclickListeners: error=", e);
                Toast.makeText(MapActivity.this, R.string.errorHappened, Toast.LENGTH_SHORT).show();
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        logoutButtonEmptyList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        mapNavigationButton.setOnClickListener(view -> {
            // Going back to the map removes the overlay fragment and restores the map controls
            // through showContent.
            changeNavigationIcon(NavigationItem.MAP);
            if (lastFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(lastFragment).commit();
                lastFragment = null;

                showContent();
            }
        });

        objectDetailsNavigationButton.setOnClickListener(view -> showObjectDetailsNavigation());

        historyNavigationButton.setOnClickListener(view -> {
            // The first overlay is added and later ones replace the one shown. lastFragment
            // records the current one so the next tab knows which to do.
            changeNavigationIcon(NavigationItem.HISTORY);
            HistoryFragment fragment = new HistoryFragment();
            if (lastFragment == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, fragment).commit();
            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, fragment).commit();
            }
            lastFragment = fragment;
        });


        notificationsCloseClickzoneLayout.setOnClickListener(view -> {
            // The notifications tab passes mMarkerId as "eventId", so it gets whatever object id
            // was last taken from a marker or the list.
            changeNavigationIcon(NavigationItem.NOTIFICATIONS);
            EventsFragment fragment = new EventsFragment();

            Bundle args = new Bundle();
            args.putInt("eventId", mMarkerId);
            fragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if (lastFragment == null) {
                transaction.add(R.id.fragment_container, fragment);
            } else {
                transaction.replace(R.id.fragment_container, fragment);
            }

            transaction.commit();
            lastFragment = fragment;
        });

        closeClickZone.setOnClickListener(view -> {
            // Closing the sliding navigation clears the selection, hides the device views, stops
            // camera following and returns the tab icon to the map.
            prefs.setSelectedDeviceID(-1);
            hideDeviceDetailsViews();
            handleMapControlButtonsState(CLOSED_SLIDING_NAVIGATION);
            if (lastFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(lastFragment).commit();
                lastFragment = null;
            }
            changeNavigationIcon(NavigationItem.MAP);
        });

        notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The settings sheet is hidden so it does not stay above the events drawer.
                if (bsbShowSettings.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                    bsbShowSettings.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                // A listener is added on every bell tap and removes itself at the opening it
                // waits for.
                drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                    // Runs when the right drawer has finished opening. It loads the events only
                    // the first time, clears the unread count and hides the badge.
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                        drawerLayout.removeDrawerListener(this);

                        // download only if not downloaded already
                        if (!mRecentEventsFragment.isDataDownloaded()) {
                            mRecentEventsFragment.getData(3);
                        }
                        prefs.setKeyNotificationsCount(0);
                        showBadge();
                    }
                });
                drawerLayout.openDrawer(Gravity.END, true);
            }
        });

        ivShowMapSettings.setOnClickListener(view -> {
            // Each tap moves expanded to collapsed, collapsed to hidden, and hidden to expanded.
            // Other states, such as dragging or settling, are ignored.
            if (bsbShowSettings.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bsbShowSettings.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else if (bsbShowSettings.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                bsbShowSettings.setState(BottomSheetBehavior.STATE_HIDDEN);
            } else if (bsbShowSettings.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                bsbShowSettings.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        ivHideMapSettings.setOnClickListener(view -> {
            if (bsbShowSettings.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                bsbShowSettings.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
    }

    private void showObjectDetailsNavigation() {
        // Shows the object details tab over the map, replacing any overlay already shown.
        changeNavigationIcon(NavigationItem.OBJECT_DETAILS);
        ObjectDetailsFragment fragment = new ObjectDetailsFragment();
        if (lastFragment == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, fragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
        lastFragment = fragment;
    }

    public void logout() {
        // Clears the stored key and all prefs and cancels shown notifications. It then starts the
        // login screen and finishes this activity so Back does not return to the map.
        DataSaver.getInstance(MapActivity.this).save("api_key", null);
        prefs.clear();
        NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
        Intent intent = new Intent(MapActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void deleteFirebaseInstanceId() {
        // deleteInstanceId blocks on network work, so it runs in doInBackground. An IOException is
        // only printed.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {

            }
        }.execute();
    }

    private void showMyLocation(boolean shouldToggle) {
        // Passing true flips the pref before the check; passing false, as from onActivityResult,
        // only re-checks.
        if (shouldToggle) {
            prefs.setShowMyLocationEnabled(!prefs.isShowMyLocationEnabled());
        }
        if (prefs.isShowMyLocationEnabled()) {
            // Needs the map and its my-location layer, which checkLocationPermission turns on.
            // Otherwise a "location not available" toast is shown.
            if (mMap != null && mMap.isMyLocationEnabled() && prefs.isShowMyLocationEnabled()) {
                // If neither fine nor coarse location is granted, permission is requested and the
                // switch is unchecked. The user has to turn it on again after granting.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    checkLocationPermission();
                    tsShowMyLocation.setChecked(false);
                } else {
                    // With a known location the camera animates to zoom 15 there. With none, the
                    // call only logs.
                    Location gps = getLastKnownLocation();
                    if (gps != null) {
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(gps.getLatitude(), gps.getLongitude()), MAP_CENTER_IN_DEFAULT_DISTANCE));
                        return;
                    }
                    Log.d(TAG, "setOnclickListeners: my location == null");
                }
            } else {
                Toast.makeText(this, getString(R.string.location_not_available), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private Location getLastKnownLocation() {
        // Asks every enabled provider for its last fix and keeps the one with the smallest
        // accuracy radius. For example, a 20 m fix wins over a 500 m fix. It returns null when no
        // provider has a fix.
        Location bestLocation = null;
        boolean isGPSEnabled = false;
        LocationManager mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager != null) {
            List<String> providers = mLocationManager.getProviders(true);
            for (String provider : providers) {
                Log.d(TAG, "getLastKnownLocation: provider=" + provider);
                Location l = mLocationManager.getLastKnownLocation(provider);
                Log.d(TAG, "getLastKnownLocation: location: " + l);
                if (provider.equals("gps")) {
                    isGPSEnabled = true;
                }
                if (l != null && (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy())) {
                    Log.d(TAG, "getLastKnownLocation: best last known location=" + l);
                    bestLocation = l;
                }
            }

            // If "gps" is not among the enabled providers, the switch is unchecked and the
            // settings dialog is shown, even when another provider returned a location.
            if (!isGPSEnabled) {
                tsShowMyLocation.setChecked(false);
                showGPSDisabledDialog();
            }
        }

        return bestLocation;
    }

    public void showGPSDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.gps_disabled_title);
        builder.setMessage(R.string.gps_disabled_description);

        // OK opens the system location settings for REQUEST_ENABLE_GPS, and onActivityResult
        // re-checks on return. Cancel just closes the dialog.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_ENABLE_GPS))
                .setNegativeButton(android.R.string.cancel, null);

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // onResume could not start the timer while mMap was null. The null check keeps a second
        // timer from starting. The first tick posts to the UI thread, so it runs after this
        // method's own refresh has stamped lastRefreshTime and is skipped.
        if (timer == null) {
            runTimer();
        }

        // Customizing map
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        // The Google Maps toolbar appears when a marker is tapped; the built-in my-location button
        // is hidden because the settings sheet has its own switch.
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        // These listeners drive the zoom-out and centre-in buttons through
        // handleMapControlButtonsState.
        mMap.setOnCameraMoveStartedListener(this);
        mMap.setOnCameraMoveListener(this);

        // The navigation, close zones and fragment container are raised above the map view so they
        // stay visible and receive taps.
        sldidingNavigation.bringToFront();
        closeSlidingNavLayout.bringToFront();
        notificationsCloseClickzoneLayout.bringToFront();
        fragmentContainer.bringToFront();
        // Both camera buttons start hidden. Camera movement and device selection show them later.
        ivZoomOut.setVisibility(View.GONE);
        ivZoomOut.setOnClickListener(view -> zoomOut());
        ivCenterIn.setVisibility(View.GONE);
        ivCenterIn.setOnClickListener(view -> centerIn());

        // Initiate map
        initMap();

        // The first refresh starts the device load. Geofences are requested in parallel and drawn
        // when their response arrives; each marker batch draws them again.
        refresh();
        API.get(this).getGeofences(
                (String) DataSaver.getInstance(this).load("api_key"),
                LanguageHelper.getLanguage(this)
        ).enqueue(new Callback<GetGeofencesResult>() {
            @Override
            public void onResponse(@NonNull Call<GetGeofencesResult> call, @NonNull Response<GetGeofencesResult> response) {
                Log.d(TAG, "onResponse111111: ");
                if (response.isSuccessful()) {
                    GetGeofencesResult result = response.body();
                    if (result != null) {
                        geofencesResult = result;
                        decomposeGeofenceCoordinates();
                        // Text size for the labels of small geofences. putGeofenceNameMarkers uses
                        // 30 for areas over ten million square metres.
                        int textSize = 12;
                        putGeofenceNameMarkers(textSize);
                    } else {
                        Log.d(TAG, "onResponse: result=null");
                        Toast.makeText(MapActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    Toast.makeText(MapActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<GetGeofencesResult> call, @NonNull Throwable t) {
                Log.e(TAG, "onFailure: " + t.getLocalizedMessage());
                Toast.makeText(MapActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
            }
        });


        // Turns on the my-location layer when fine location is granted; otherwise it asks for the
        // permission.
        checkLocationPermission();
    }

    private void initMap() {
        // clear removes every marker, polygon and polyline, including geofences and tails, until
        // the next batch draws them again.
        mMap.clear();
        if (prefs.isClusteringEnabled()) {
            // In cluster mode the ClusterManager receives marker and info-window clicks and passes
            // them to this activity's cluster callbacks. The renderer is created after
            // mClusterManager is assigned because its constructor reads that field.
            mClusterManager = new ClusterManager<MyClusterItem>(this, mMap);
            mClusterManager.setAlgorithm(new GridBasedAlgorithm<>());
            mClusterManager.setRenderer(new DeviceRenderer());
            mClusterManager.setOnClusterClickListener(this);
            mClusterManager.setOnClusterInfoWindowClickListener(this);
            mClusterManager.setOnClusterItemClickListener(this);
            mClusterManager.setOnClusterItemInfoWindowClickListener(this);
            mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(this);
            mMap.setOnMarkerClickListener(mClusterManager);
            mMap.setOnInfoWindowClickListener(mClusterManager);
            mMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());
        } else {
            // In plain mode this activity handles marker clicks and builds the info windows
            // itself.
            mMap.setInfoWindowAdapter(this);
            mMap.setOnInfoWindowClickListener(this);
            mMap.setOnMarkerClickListener(this);
        }
    }

    private void zoomOut() {
        // The state change runs before the animation, so the camera moves it starts are not taken
        // as user gestures.
        handleMapControlButtonsState(ZOOMED_OUT);
        mMap.animateCamera(CameraUpdateFactory.zoomTo(MAP_ZOOM_OUT_DISTANCE));
    }

    private void handleMapControlButtonsState(int state) {
        // Each state sets the two camera flags read by navigateToChangedLocation and shows or
        // hides the centre-in and zoom-out buttons. Centre-in is shown only on the map tab with a
        // device selected.
        switch (state) {
            case ZOOMED_OUT:
                mUserMovedCamera = false;
                mUserChangedZoomLevel = true;
                if (mNavigationItem.equals(NavigationItem.MAP) && prefs.getSelectedDeviceID() != -1) {
                    ivCenterIn.setVisibility(View.VISIBLE);
                }
                ivZoomOut.setVisibility(View.GONE);
                break;
            case USER_MOVED_CAMERA:
                mUserMovedCamera = true;
                mUserChangedZoomLevel = true;
                if (mNavigationItem.equals(NavigationItem.MAP) && prefs.getSelectedDeviceID() != -1) {
                    ivCenterIn.setVisibility(View.VISIBLE);
                }
                break;
            case CENTERED_IN:
                mUserMovedCamera = false;
                mUserChangedZoomLevel = false;
                ivCenterIn.setVisibility(View.GONE);
                ivZoomOut.setVisibility(View.VISIBLE);
                break;
            case DEVICE_SELECTED:
                mUserMovedCamera = false;
                mUserChangedZoomLevel = false;
                ivCenterIn.setVisibility(View.GONE);
                ivZoomOut.setVisibility(View.VISIBLE);
                break;
            case EVENT_SELECTED:
                mUserMovedCamera = true;
                mUserChangedZoomLevel = true;
                ivCenterIn.setVisibility(View.GONE);
                break;
            case EVENT_MARKER_CLICKED:
                mUserMovedCamera = true;
                ivCenterIn.setVisibility(View.GONE);
                break;
            case DEVICE_MARKER_CLICKED:
                mUserMovedCamera = false;
                // The float zoom is compared exactly with 15, so centre-in stays hidden only when
                // the camera is already at the centring zoom.
                if (mMap.getCameraPosition().zoom != MAP_CENTER_IN_DEFAULT_DISTANCE) {
                    ivCenterIn.setVisibility(View.VISIBLE);
                } else {
                    ivCenterIn.setVisibility(View.GONE);
                }
                break;
            case CLOSED_SLIDING_NAVIGATION:
                mUserMovedCamera = true;
                ivCenterIn.setVisibility(View.GONE);
                break;
            case CAMERA_MOVED:
                // For example, zoom 14 shows the zoom-out button, while zoom 2.5 hides it. The
                // visibility is changed only when it differs.
                if (mMap.getCameraPosition().zoom >= MAP_ZOOM_DISTANCE_TO_SHOW_ZOOM_OUT) {
                    if (ivZoomOut.getVisibility() == View.GONE) {
                        ivZoomOut.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (ivZoomOut.getVisibility() == View.VISIBLE) {
                        ivZoomOut.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * Moves camera showing user his device
     */
    private void centerIn() {
        // Looks up the cluster item of the selected device. Without one, for example when no
        // device is selected, the call only logs.
        MyClusterItem clusterItem = mDeviceIdClusterItems.get(prefs.getSelectedDeviceID());
        if (clusterItem != null) {
            // CENTERED_IN clears both flags, so later refreshes keep following the device at zoom
            // 15.
            handleMapControlButtonsState(CENTERED_IN);
            showContent();
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(clusterItem.getPosition(),
                    MAP_CENTER_IN_DEFAULT_DISTANCE), MAP_ANIMATION_DURATION_MS, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            Log.d(TAG, "centerIn: clusterItem == null");
        }
    }

    /**
     * Last geofence response. decomposeGeofenceCoordinates fills each geofence's coordinatesList,
     * which putGeofenceNameMarkers then draws.
     */
    GetGeofencesResult geofencesResult;

    public void putGeofenceNameMarkers(int textBoundsSize) {

        // Without geofence data the call returns before touching the existing drawings.
        if (geofencesResult == null || geofencesResult.items == null || geofencesResult.items.geofences == null) {
            Log.d(TAG, "putGeofenceNameMarkers: geofencesResult == null");

            return;
        }
        // The drawings of an earlier call are taken off the map, so each geofence is drawn once.
        for (PolygonWithName polygonWithName : polygonsWithDetails) {
            // Markers and polygons removed here are taken off the map; the list is then emptied
            // before it is refilled.
            polygonWithName.getMarker().remove();
            polygonWithName.getPolygon().remove();
        }
        polygonsWithDetails.clear();
        for (Geofence geofence : geofencesResult.items.geofences) {
            // Inactive geofences are skipped, so they get neither a label nor a polygon.
            if (geofence.active == 1) {
                String geofenceName = geofence.name;
                float xPos = 0f;
                float yPos = 0f;

                // Text settings
                Paint.FontMetrics mFontMetrics = new Paint.FontMetrics();
                // Text paint for the label: grey unless the geofence has its own colour, centred,
                // bold and sized by area.
                Paint textPaint = new Paint();
                String colorStr = "#A9A9A9";
                // The fallback grey is replaced when the polygon colour is given and contains a
                // letter or a digit. That value then goes to Color.parseColor, which throws on
                // strings it cannot parse.
                boolean isStringColorName = geofence.polygon_color != null && geofence.polygon_color.matches(".*[a-zA-Z]+.*");
                // The first test matches any letter and the second any digit, so colours such as
                // "#00ff00" or "red" replace the grey.
                boolean containsNumbers = geofence.polygon_color != null && Pattern.compile("(.)*(\\d)(.)*").matcher(geofence.polygon_color).matches();
                if (isStringColorName || containsNumbers) {
                    colorStr = geofence.polygon_color;
                }
                textPaint.setColor(Color.parseColor(colorStr));
                textPaint.setTextAlign(Paint.Align.CENTER);
                if (geofence.coordinatesList != null) {
                    // SphericalUtil.computeArea returns square metres. A 5 km by 3 km zone covers
                    // 15 000 000 m² and gets size 30; a 1 km square gets the size passed in.
                    if (Double.compare(SphericalUtil.computeArea(geofence.coordinatesList), 10000000.0d) > 0) {
                        textPaint.setTextSize(30);
                    } else {
                        textPaint.setTextSize(textBoundsSize);
                    }
                }
                textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                textPaint.getFontMetrics(mFontMetrics);

                // Text background settings
                Paint.FontMetrics mFontMetricsBackground = new Paint.FontMetrics();
                // This paint draws the label onto the bitmap, and its text bounds size the bitmap.
                Paint textPaintBackground = new Paint();
                int polygonColor = Color.WHITE;
                // polygonColor stays Color.WHITE when the colour is null, empty or just "#". In
                // that case the polygon is drawn without a stroke or fill colour, and the label
                // paint keeps its default colour.
                if (!(geofence.polygon_color == null || geofence.polygon_color.equals("") || geofence.polygon_color.equals("#"))) {
                    polygonColor = Color.parseColor(colorStr);
                    textPaintBackground.setColor(polygonColor);
                }
                textPaintBackground.setTextAlign(Paint.Align.CENTER);
                if (geofence.coordinatesList != null) {
                    if (Double.compare(SphericalUtil.computeArea(geofence.coordinatesList), 10000000.0d) > 0) {
                        textPaintBackground.setTextSize(30);
                    } else {
                        textPaintBackground.setTextSize(textBoundsSize);
                    }
                }
                textPaintBackground.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                textPaintBackground.getFontMetrics(mFontMetricsBackground);

                // Determine the width
                Rect bounds = new Rect();
                // The bitmap is exactly the text's bounding box, so the label has no margin around
                // it.
                textPaintBackground.getTextBounds(geofenceName, 0, geofenceName.length(), bounds);
                int width = bounds.width();
                int height = bounds.height();

                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // With CENTER alignment the x position is the bitmap's middle. bounds.bottom is
                // how far the text reaches below the baseline, so a text 14 px high with bottom 3
                // gets baseline y 11 and touches the bitmap's lower edge.
                xPos = canvas.getWidth() / 2;
                yPos = canvas.getHeight() - bounds.bottom;

                canvas.drawText(geofenceName, xPos, yPos, textPaintBackground);
                // Marker configurations
                if (geofence.coordinatesList != null) {
                    // The label sits at the average of the polygon's vertices, with the bitmap's
                    // bottom centre there because of the anchor (0.5, 1).
                    LatLng geofenceAreaCenter = centroid(geofence.coordinatesList);
                    // Text on the background
                    MarkerOptions markerGeofenceNameOptions = new MarkerOptions().
                            position(geofenceAreaCenter).
                            icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            .anchor(0.5f, 1);

                    // Geofence configurations
                    Marker markerGeofenceName = mMap.addMarker(markerGeofenceNameOptions);
                    // For a colour such as "#ff8800", substring(1) drops the hash and the fill
                    // becomes "#59ff8800": the same colour with alpha 0x59. A white polygonColor
                    // leaves the polygon's default stroke and fill.
                    PolygonOptions polygonOptions = new PolygonOptions().addAll(geofence.coordinatesList);
                    Polygon polygon;
                    if (polygonColor != Color.WHITE) {
                        polygonOptions.strokeColor(Color.parseColor(colorStr)).
                                fillColor(Color.parseColor("#59" + colorStr.substring(1)));// #59 for transparency of %35
                        polygon = mMap.addPolygon(polygonOptions);
                    } else {
                        polygon = mMap.addPolygon(polygonOptions);
                    }
                    polygonsWithDetails.add(new PolygonWithName(
                            polygon,
                            textPaintBackground,
                            markerGeofenceNameOptions,
                            markerGeofenceName,
                            geofence
                    ));

                    // The pref is applied to every stored pair each time one is added, so after
                    // the loop all drawings match the geofence switch.
                    if (!prefs.isShowGeofencesEnabled()) {
                        for (PolygonWithName polygonWithName : polygonsWithDetails) {
                            polygonWithName.getMarker().setVisible(false);
                            polygonWithName.getPolygon().setVisible(false);
                        }
                    } else {
                        for (PolygonWithName polygonWithName : polygonsWithDetails) {
                            polygonWithName.getMarker().setVisible(true);
                            polygonWithName.getPolygon().setVisible(true);
                        }
                    }
                }
            }
        }
    }

    public void decomposeGeofenceCoordinates() {
        // Each active geofence's coordinates string is read as a JSON array, and each element
        // string is searched for its "lat" and "lng" numbers.
        if (!(geofencesResult == null || geofencesResult.items == null || geofencesResult.items.geofences == null)) {
            for (int i = 0; i < geofencesResult.items.geofences.size(); i++) {
                if (geofencesResult.items.geofences.get(i).active == 1) {
                    String stringPolygon = geofencesResult.items.geofences.get(i).coordinates;
                    ArrayList<LatLng> polygonList = new ArrayList<>();
                    ArrayList<String> polygonArray = new ArrayList<>();
                    try {
                        // If the JSON cannot be parsed, the error is printed and polygonArray
                        // stays empty, so the geofence's coordinatesList is not set by this call.
                        JSONArray jsonArray = new JSONArray(stringPolygon);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            polygonArray.add(jsonArray.getString(j));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("coordinates", stringPolygon);
                    for (String coordinate : polygonArray) {
                        // Each pattern captures the number after "lat": or "lng":. The find loops
                        // keep the last match, and a missing value stays 0. For example, an
                        // element {"lat":54.6,"lng":25.2} becomes LatLng(54.6, 25.2).
                        Pattern patternLat = Pattern.compile("(?:(?!\"lat\":).)\"lat\":([+-]?\\d*\\.?\\d+)");
                        Pattern patternLng = Pattern.compile("(?:(?!\"lng\":).)\"lng\":([+-]?\\d*\\.?\\d+)");
                        Matcher matcherLat = patternLat.matcher(coordinate);
                        Matcher matcherLng = patternLng.matcher(coordinate);

                        double lat = 0;
                        double lng = 0;
                        while (matcherLat.find()) {
                            lat = Double.parseDouble(matcherLat.group(1));
                        }
                        while (matcherLng.find()) {
                            lng = Double.parseDouble(matcherLng.group(1));
                        }
                        LatLng latLng = new LatLng(lat, lng);
                        polygonList.add(latLng);
                        geofencesResult.items.geofences.get(i).coordinatesList = polygonList;
                    }
                }
            }
        }
    }

    private LatLng centroid(List<LatLng> points) {
        // Plain mean of the vertex coordinates, not the polygon's area centroid. For example, a
        // square with corners (0,0), (0,2), (2,2) and (2,0) gives (1,1).
        double[] centroid = {0.0, 0.0};
        for (int i = 0; i < points.size(); i++) {
            centroid[0] += points.get(i).latitude;
            centroid[1] += points.get(i).longitude;
        }
        int totalPoints = points.size();
        centroid[0] = centroid[0] / totalPoints;
        centroid[1] = centroid[1] / totalPoints;
        return new LatLng(centroid[0], centroid[1]);
    }

    /**
     * Starts downloading all device data for first load or latest changes for periodical load
     */
    public void refresh() {
        // Stamped before anything else, so the timer counts from when the request started, not
        // from when its response arrived.
        lastRefreshTime = System.currentTimeMillis();
        // An empty stored key means the user is signed out, so the screen logs out instead of
        // calling the API.
        if (((String) DataSaver.getInstance(this).load("api_key")).equals("")) {
            logout();
        } else {
            if (mDataIsBeingUpdated) {
                mDataIsBeingUpdated = false;
                Log.d(TAG, "refresh: mDataIsBeingUpdated=true, skipping refresh");
                return;
            }
            // After the first load only changes since mGetDevicesLatestTime are requested. Before
            // it, or after a forced reset, every device group is loaded.
            if (mIsInitialDataLoaded) {
                API.get(this).getDevicesLatest((String) DataSaver.getInstance(this).load("api_key"),
                        LanguageHelper.getLanguage(this), mGetDevicesLatestTime).enqueue(new Callback<GetDevicesLatestResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<GetDevicesLatestResponse> call, @NonNull Response<GetDevicesLatestResponse> response) {
                        Log.d(TAG, "onResponse: ");
                        // A refused key logs out; isSuccessful() covers only codes 200 to 299.
                        if (response.code() == 401) {
                            // A 401 means the server refused the key, so the user is sent back to
                            // login.
                            logout();
                            return;
                        }
                        if (response.isSuccessful()) {
                            if (mDataIsBeingUpdated) {
                                mDataIsBeingUpdated = false;
                                Log.d(TAG, "refresh: mDataIsBeingUpdated=true, skipping refresh");
                                return;
                            }
                            GetDevicesLatestResponse result = response.body();
                            if (result != null) {
                                // The new server time is saved before the items are checked, so
                                // the next request starts from it.
                                mGetDevicesLatestTime = result.time;
                                Log.d(TAG, "onResponse: result.time=" + mGetDevicesLatestTime);
                                if (result.items == null) {
                                    Log.e(TAG, "onResponse: result.items == null");
                                } else {
                                    // More changed devices than known devices means devices were
                                    // added, which cannot be merged into the known groups. A full
                                    // reload is started instead. For example, 3 known devices and
                                    // 4 changed ones trigger a full reload.
                                    if (mAllDevices.size() < result.items.size()) {
                                        mIsInitialDataLoaded = false;
                                        refresh();
                                    } else {
                                        handleGetDevicesResponse(mGetDevicesItems, result.items);
                                    }
                                }
                            } else {
                                Log.e(TAG, "onResponse: result == null");
                            }

                        } else {
                            Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                            Toast.makeText(MapActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<GetDevicesLatestResponse> call, @NonNull Throwable t) {
                        Log.e(TAG, "onFailure: " + t.getLocalizedMessage());
                        Toast.makeText(MapActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                API.get(this).getDevices((String) DataSaver.getInstance(this).load("api_key"),
                        LanguageHelper.getLanguage(this)).enqueue(new Callback<ArrayList<GetDevicesItem>>() {
                    @Override
                    public void onResponse(@NonNull Call<ArrayList<GetDevicesItem>> call, @NonNull Response<ArrayList<GetDevicesItem>> response) {
                        Log.d(TAG, "onResponse: ");
                        if (response.code() == 401) {
                            logout();
                            return;
                        }
                        if (response.isSuccessful()) {
                            if (mDataIsBeingUpdated) {
                                mDataIsBeingUpdated = false;
                                Log.d(TAG, "refresh: mDataIsBeingUpdated=true, skipping refresh");
                                return;
                            }
                            // Full loads pass null for the changed devices, because
                            // handleGetDevicesResponse takes over the whole group list when
                            // mIsInitialDataLoaded is false.
                            handleGetDevicesResponse(response.body(), null);
                        } else {
                            Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ArrayList<GetDevicesItem>> call, @NonNull Throwable t) {
                        Log.e(TAG, "onFailure: " + t.getLocalizedMessage());
                        Toast.makeText(MapActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * @param devicesOriginal - All device groups, taken over on the first load
     * @param changedDevices  - Recently changed devices, merged into the loaded groups
     */
    public void handleGetDevicesResponse(ArrayList<GetDevicesItem> devicesOriginal, ArrayList<Device> changedDevices) {
        if (devicesOriginal != null) {
            Log.d(TAG, "success: loaded devices array");
            // A first load replaces the group list. A later load replaces matching devices inside
            // it, and a null change list is only logged.
            if (!mIsInitialDataLoaded) {
                mGetDevicesItems = devicesOriginal;
            } else {
                // If there were changes, we should find the device in array
                if (changedDevices != null) {
                    changeMatchingDevices(changedDevices);
                } else {
                    Log.e(TAG, "handleGetDevicesResponse: changedDevices == null");
                }
            }

            // Fill array of all devices no matter Groups
            mAllDevices = new ArrayList<>();
            // Each group's devices are appended in group order. For example, groups of 2 and 3
            // devices give a list of 5.
            if (mGetDevicesItems != null) {
                for (GetDevicesItem item : mGetDevicesItems) {
                    mAllDevices.addAll(item.items);
                }
            }

            // While the activity is paused the data is kept but nothing is drawn. The next refresh
            // after resuming draws it.
            if (!MainApplication.isMapActivityVisible()) {
                return;
            }

            // With no devices there is nothing to draw, so only the drawer is updated and the
            // initial load counts as done.
            if (mAllDevices.size() > 0) {
                prepareMarkers();
            } else {
                updateLeftDrawer();
                mIsInitialDataLoaded = true;
            }
        } else {
            Log.e(TAG, "onResponse: result=null");
            Toast.makeText(MapActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
        }
    }

    private void changeMatchingDevices(ArrayList<Device> changedDevices) {
        // Each original device is replaced by a changed device with the same id or the same
        // device_data id. The matched changed devices are removed after each original is checked,
        // so a change is applied to at most one device.
        for (int i = 0; i < mGetDevicesItems.size(); i++) {
            GetDevicesItem getDevicesItem = mGetDevicesItems.get(i);
            for (int j = 0; j < getDevicesItem.items.size(); j++) {
                Device originalDevice = getDevicesItem.items.get(j);
                ArrayList<Device> changedDevicesToRemove = new ArrayList<>();
                for (int k = 0; k < changedDevices.size(); k++) {
                    Device changedDevice = changedDevices.get(k);
                    if (originalDevice.id == changedDevice.id ||
                            (originalDevice.device_data != null && changedDevice.device_data != null && originalDevice.device_data.id == changedDevice.device_data.id)) {
                        Log.d(TAG, "changeMatchingDevices: updating mData");
                        mGetDevicesItems.get(i).items.set(j, changedDevice);
                        changedDevicesToRemove.add(changedDevice);
                    }
                }
                changedDevices.removeAll(changedDevicesToRemove);
            }
        }
    }

    private ArrayList<Device> changeMatchingDevices(ArrayList<Device> itemsTemp, ArrayList<Device> itemsOriginal) {
        ArrayList<Device> itemsResult = new ArrayList<>();
        if (itemsTemp == null || itemsOriginal == null) {
            Log.e(TAG, "changeMatchingDevices: itemsTemp == null || itemsOriginal == null || itemsResult == null");
            return itemsResult;
        }
        for (int i = 0; i < itemsTemp.size(); i++) {
            for (int j = 0; j < itemsOriginal.size(); j++) {
                if (itemsTemp.get(i).id == itemsOriginal.get(j).id) {
                    itemsResult.remove(i);
                }
            }
        }
        return itemsResult;
    }

    private void prepareMarkers() {
        // Starts a new batch: the counters, the marker id map and the download lists are reset,
        // and the shared icons and device_ids lists are handed to every target and to
        // handlePreparedMarkers.
        mHandledMostMarkers = false;
        ArrayList<MyClusterItem> icons = new ArrayList<>();
        ArrayList<Integer> device_ids = new ArrayList<>();
        mMarkersPrepared = 0;
        mDeviceIdMarkerIds = new HashMap<>();
        mStartedTargets = new ArrayList<>();
        mStartedIconDownloadDeviceIds = new ArrayList<>();
        // Index i + 1 is passed to each download target, so the target with position equal to the
        // list size belongs to the last device. When the last device is handled right here
        // instead, handlePreparedMarkers runs from this loop.
        for (int i = 0; i < mAllDevices.size(); i++) {
            Device item = mAllDevices.get(i);
            // Devices at a 0 latitude or longitude get no marker
            if (item.lat != 0 && item.lng != 0) {
                // Adding a marker to map
                Icon icon = item.device_data.icon;
                // Devices at latitude or longitude 0 are skipped; the last index still completes
                // the batch in the else branch below.
                String iconType = item.device_data.icon_type;
                String server_base = (String) DataSaver.getInstance(this).load("server_base");
                try {
                    // Any icon type other than "arrow" is downloaded from server_base plus the
                    // icon path. Arrows are drawn locally, coloured by online state or by icon
                    // colour.
                    if (!iconType.equalsIgnoreCase("arrow")) {
                        executeTarget(server_base, item, icon, i + 1, mAllDevices.size(), iconType, mAllDevices, device_ids, icons);
                    } else {
                        int itemIconColor;
                        if (item.icon_colors != null) {
                            IconColorHelper.mapIconColorByActiveState(this, item.icon_colors);
                            itemIconColor = IconColorHelper.getColorCodeByOnlineStatus(this, item.online);
                        } else {
                            itemIconColor = IconColorHelper.getColorCode(this, item.icon_color);
                        }
                        // -1 means no colour could be mapped, so the arrow falls back to red.
                        if (itemIconColor == -1)
                            itemIconColor = ContextCompat.getColor(this, R.color.red);
                        Bitmap bmp = getBitmapFromVectorDrawable(this, R.drawable.arrow, itemIconColor);
                        if (bmp == null) {
                            Log.d(TAG, "onResponse: bmp == null");
                        } else {
                            int width = bmp.getWidth();
                            // The arrow is stretched to 1.3 times its height; a 48 by 48 bitmap
                            // becomes 48 by 62, with 62.4 truncated.
                            int height = (int) (bmp.getHeight() * 1.3);
                            bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
                            // The arrow turns by the device's course in degrees, so 90 points it a
                            // quarter turn clockwise.
                            bmp = rotateArrow(bmp, Float.parseFloat(item.course));
                            float itemCourse = Float.valueOf(item.device_data.course);

                            MyClusterItem arrowItem = new MyClusterItem();
                            arrowItem.setId(item.id);
                            // The arrow sits 0.00005 degrees of latitude, about 5.6 m, south of
                            // the reported position.
                            arrowItem.setPosition(new LatLng(item.lat - 0.00005, item.lng));
                            arrowItem.setTitle(item.name);
                            arrowItem.setIcon(bmp);
                            arrowItem.setCourse(itemCourse);
                            // Only devices whose active flag is 1 are shown. The others get hidden
                            // markers and no auto-zoom share.
                            arrowItem.setShown(item.device_data.active == 1);

                            icons.add(arrowItem);
                            device_ids.add(item.id);
                            mMarkersPrepared++;
                            // If the last device is an arrow, the batch ends here. Icons still
                            // downloading are then added one by one by their targets.
                            if (i == mAllDevices.size() - 1) {
                                handlePreparedMarkers(icons, device_ids);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "prepareMarkers: error=", e);
                    // An exception on the last device still completes the batch with the items
                    // built so far.
                    if (i == mAllDevices.size() - 1) {
                        handlePreparedMarkers(icons, device_ids);
                    }
                }
            } else {
                if (i == mAllDevices.size() - 1) {
                    handlePreparedMarkers(icons, device_ids);
                }
            }
        }
    }


    @Override
    public void onCameraMoveStarted(int reason) {
        // Only gestures count as user movement. Camera moves started by code, such as centring or
        // auto-zoom, leave the flags alone.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            handleMapControlButtonsState(USER_MOVED_CAMERA);
        }
    }

    @Override
    public void onCameraMove() {
        // Runs on every camera frame and keeps the zoom-out button in line with the current zoom.
        handleMapControlButtonsState(CAMERA_MOVED);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Tapping the info window repeats the marker tap handling.
        handleMarkerClick(marker);
    }

    private void handleMarkerClick(Marker marker) {
        // The settings sheet is hidden so it does not cover the selection that follows.
        if (bsbShowSettings.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            bsbShowSettings.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        MarkerData markerData = (MarkerData) marker.getTag();
        /* markerData.getObjectId() is MarkerId here, not mSelectedDeviceId */
        if (markerData != null) mMarkerId = markerData.getObjectId();
        // Markers with no tag, such as geofence labels, or with -1 as type or id are ignored apart
        // from the log. A device marker selects the device, and an event marker selects the event
        // and restarts its lifetime.
        if (markerData != null && !(markerData.getMarkerType() == -1)
                && markerData.getObjectId() != -1) {
            if (markerData.getMarkerType() == MARKER_TYPE_DEVICE) {
                mSelectedEventId = -1;
                prefs.setSelectedDeviceID(markerData.getObjectId());
                handleMapControlButtonsState(DEVICE_MARKER_CLICKED);
                showDeviceSensors();
                showDeviceDetailsViews();
            } else {
                /* selected markerId is actually EventId */
                mSelectedEventId = markerData.getObjectId();
                prefs.setSelectedDeviceID(-1);
                handleMapControlButtonsState(EVENT_MARKER_CLICKED);
                toggleEventToShowList(mSelectedEventId);
            }
        } else {
            Log.d(TAG, "handleMarkerClick: markerData == null || markerData.getMarkerType() == null || markerData.getObjectId() == null");
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map carry out its default: centring on the marker and opening
        // its info window, which getInfoWindow builds from the selection just made.
        handleMarkerClick(marker);
        return false;
    }

    private void executeTarget(String server_base, Device item, Icon icon, int i, int ICONS_COUNT, String iconType, ArrayList<Device> mAllDevices, ArrayList<Integer> device_ids, ArrayList<MyClusterItem> icons) {
        // Each target is kept in mStartedTargets so it stays reachable until Picasso calls it
        // back, and its device id is listed as pending.
        Log.d(TAG, "executeTarget: id=" + item.id);
        customTarget = new CustomTarget(item, icon, i, ICONS_COUNT, iconType, mAllDevices, device_ids, icons);
        mStartedTargets.add(customTarget);
        mStartedIconDownloadDeviceIds.add(item.id);
        Picasso.with(this).load(server_base + icon.path).into(customTarget);
    }

    private class DeviceRenderer extends DefaultClusterRenderer<MyClusterItem> {
        /**
         * The generator draws cluster icons from the cluster_image layout, with the count as text
         * and no bubble background.
         */
        private final IconGenerator mClusterIconGenerator = new IconGenerator(getApplicationContext());
        private final ImageView mClusterImageView;

        DeviceRenderer() {
            // The base renderer needs the map and the ClusterManager, so it can only be created
            // after both are set, as in initMap.
            super(getApplicationContext(), mMap, mClusterManager);
            View multiProfile = getLayoutInflater().inflate(R.layout.cluster_image, null);
            mClusterIconGenerator.setContentView(multiProfile);
            mClusterIconGenerator.setBackground(null);

            mClusterImageView = (ImageView) multiProfile.findViewById(R.id.image);
        }

        @Override
        public void onBeforeClusterItemRendered(MyClusterItem item, MarkerOptions markerOptions) {
            // Single items use the bitmap built for them in prepareMarkers or CustomTarget, and
            // their device name as the title.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(item.getIcon())).title(item.getTitle());
        }

        @Override
        public void onBeforeClusterRendered(Cluster<MyClusterItem> cluster, MarkerOptions markerOptions) {
            // Clusters of more than five items get the high drawable and others the low one. For
            // example, 6 items use cluster_high and 5 use cluster_low. The count is drawn over the
            // drawable.
            if (cluster.getItems().size() > 5) {
                mClusterImageView.setImageDrawable(ContextCompat.getDrawable(MapActivity.this, R.drawable.cluster_high));
            } else {
                mClusterImageView.setImageDrawable(ContextCompat.getDrawable(MapActivity.this, R.drawable.cluster_low));
            }
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()))));
        }

        @Override
        public void onClusterRendered(Cluster<MyClusterItem> cluster, Marker marker) {
            // Every device in a cluster is mapped to the cluster marker's id, replacing any
            // earlier item marker id.
            super.onClusterRendered(cluster, marker);
            for (MyClusterItem item : cluster.getItems()) {
                mDeviceIdMarkerIds.put(item.getId(), marker.getId());
            }
        }

        @Override
        public void onClusterItemRendered(MyClusterItem clusterItem, Marker marker) {
            super.onClusterItemRendered(clusterItem, marker);
            mDeviceIdMarkerIds.put(clusterItem.getId(), marker.getId());
        }

        @Override
        public boolean shouldRenderAsCluster(Cluster<MyClusterItem> cluster) {
            // Any group of two or more items becomes a cluster, so only a lone item is drawn as
            // its own marker.
            return cluster.getSize() > 1;
        }
    }

    /**
     * This method is used when downloading icon failed or it's not needed and markers were prepared
     */
    public void handlePreparedMarkers(ArrayList<MyClusterItem> icons, ArrayList<Integer> device_ids) {
        // Marks the batch as handled, so downloads finishing later add their markers directly.
        mHandledMostMarkers = true;
        if (mMarkersPrepared != icons.size()) {
            Log.d(TAG, "handlePreparedMarkers: failed to download all markers!");
        }
        if (mDataIsBeingUpdated) {
            mDataIsBeingUpdated = false;
            Log.d(TAG, "refresh: mDataIsBeingUpdated=true, skipping refresh");
            return;
        }
        // In plain mode addMarkers clears the whole map, which is why event pins, geofences and
        // tails are drawn again after it.
        addMarkers(icons);
        addEventMarkers();

        // Puts the names markers on the geofence zones
        decomposeGeofenceCoordinates();
        int geoFenceMarkerTextSize = 12;
        putGeofenceNameMarkers(geoFenceMarkerTextSize);

        if (prefs.isAutoZoomEnabled()) {
            // With several items the camera fits all shown ones with 50 dp padding. If none is
            // shown, LatLngBounds.Builder.build throws and the catch leaves the camera alone. A
            // single item is centred at zoom 15 without animation.
            if (icons.size() > 1) {
                try {
                    ArrayList<MyClusterItem> shownIcons = new ArrayList<>();
                    for (int i = 0; i < icons.size(); i++) {
                        if (icons.get(i).isShown()) {
                            shownIcons.add(icons.get(i));
                        }
                    }

                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (MyClusterItem item : shownIcons) {
                        builder.include(item.getPosition());
                    }

                    LatLngBounds bounds = builder.build();
                    int paddingDp = 50;
                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, Utils.dpToPx(this, paddingDp)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (icons.size() > 0) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(icons.get(0).getPosition(), MAP_CENTER_IN_DEFAULT_DISTANCE));
            }
        }

        Log.d(TAG, "onPostExecute: icons downloaded and added to mMap, total markers: " + icons.size());
        // icons and device_ids are filled in step, so index i of one matches index i of the other.
        for (int i = 0; i < icons.size(); i++) {
            MyClusterItem item = icons.get(i);
            int device_id = device_ids.get(i);
            // A device that is already known only gets its position and icon moved on the stored
            // cluster item. New devices are stored; addMarkers above has put them on the map.
            if (mDeviceIdClusterItems.containsKey(device_id)) {
                mDeviceIdClusterItems.get(device_id).setPosition(new LatLng(item.getPosition().latitude, item.getPosition().longitude));
                mDeviceIdClusterItems.get(device_id).setIcon(item.getIcon());
            } else {
                mDeviceIdClusterItems.put(device_id, item);
            }
            // Showing devices recent path on the map
            PolylineOptions polyLineOptions = new PolylineOptions();
            // A tail is visible only when the tails pref is on and the device is shown.
            polyLineOptions.visible(prefs.isShowTailsEnabled() && item.isShown());
            Polyline polyline = mMap.addPolyline(polyLineOptions);
            // The device's tail from the previous batch is taken off the map.
            if (mDeviceIdPolylines.containsKey(device_id)) {
                mDeviceIdPolylines.get(device_id).remove();
            }
            mDeviceIdPolylines.put(device_id, polyline);

            Device deviceToDisplay = null;
            // Scans every device, so if two share an id the last one wins.
            for (Device device : mAllDevices) {
                if (device.id == device_id) {
                    deviceToDisplay = device;
                }
            }

            mMarkerIdDevices.put(item.getId(), deviceToDisplay);
            if (deviceToDisplay != null) {
                int index = 0;
                ArrayList<LatLng> points = new ArrayList<>();
                for (TailItem tailItem : deviceToDisplay.tail) {
                    index = index + 1;
                    // Tail points with a missing or empty coordinate are skipped, and the others
                    // are parsed from their strings.
                    if (tailItem.lng == null || tailItem.lng.isEmpty() || tailItem.lat == null || tailItem.lat.isEmpty()) {
                        Log.i(TAG, "empty lat OR lng of TailItem object");

                    } else {

                        Log.i(TAG, "i: " + index + " lng " + tailItem.lng + " lat:" + tailItem.lat);
                        points.add(new LatLng(Double.valueOf(tailItem.lat), Double.valueOf(tailItem.lng)));
                    }
                }
                polyline.setPoints(points);
                polyline.setWidth(Utils.dpToPx(this, 2));

                // A colour passing checkColorCode is used; any other value, or none, falls back to
                // green.
                if (deviceToDisplay.device_data.tail_color != null && !deviceToDisplay.device_data.tail_color.isEmpty()) {
                    if (checkColorCode(deviceToDisplay.device_data.tail_color)) {
                        polyline.setColor(Color.parseColor(deviceToDisplay.device_data.tail_color));
                    } else {
                        polyline.setColor(Color.GREEN);
                    }
                } else {
                    String color = deviceToDisplay.device_data.tail_color;
                    Log.i(TAG, "EMPTY: " + color);
                    polyline.setColor(Color.GREEN);
                }
            } else {
                Log.d(TAG, "handlePreparedMarkers: deviceToDisplay == null");
            }
        }
        // In cluster mode nothing is re-rendered until cluster() runs, so this applies the batch's
        // added items.
        if (prefs.isClusteringEnabled()) {
            mClusterManager.cluster();
        }

        updateLeftDrawer();

        // From now on refresh asks only for changes.
        mIsInitialDataLoaded = true;
        Log.d(TAG, "handlePreparedMarkers: not finished targets count:" + mStartedTargets.size());
        for (CustomTarget target : mStartedTargets) {
            Log.d(TAG, "handlePreparedMarkers: device id=" + target.mItem.id);
        }
        Log.d(TAG, "handlePreparedMarkers: not finished to download icons size=" + mStartedIconDownloadDeviceIds.size());
        for (Integer id : mStartedIconDownloadDeviceIds) {
            Log.d(TAG, "handlePreparedMarkers: device id=" + id);
        }
        // Done last so the camera follows the selected device's new position.
        navigateToChangedLocation();
    }

    private boolean checkColorCode(String colorCode) {
        // Matches '#' followed by exactly 3, 6 or 8 lowercase hex digits. "#00ff00" passes, while
        // "#00FF00" and "green" do not.
        String PATTERN = "#([0-9a-f]{3}|[0-9a-f]{6}|[0-9a-f]{8})";
        Pattern pattern = Pattern.compile(PATTERN);
        Matcher matcher = pattern.matcher(colorCode);
        return matcher.matches();
    }

    private void addEventMarkers() {
        ArrayList<MyClusterItem> eventClusterItems = new ArrayList<>();
        // Each stored event loses one batch of lifetime. Pins still alive are drawn again, because
        // the marker pass before this cleared them.
        for (int i = 0; i < mEventIdClusterItems.size(); i++) {
            if (!handleTimesToShow(mEventIdClusterItems.keyAt(i))) {
                eventClusterItems.add(mEventIdClusterItems.valueAt(i));
            }
        }
        if (prefs.isClusteringEnabled()) {
            mClusterManager.addItems(eventClusterItems);
        } else {
            for (MyClusterItem item : eventClusterItems) {
                Marker marker = mMap.addMarker(new MarkerOptions().position(item.getPosition()).icon(BitmapDescriptorFactory.fromBitmap(item.getIcon())).title(item.getTitle()).visible(item.isShown()));
                MarkerData markerData = new MarkerData();
                // Event items drawn without clustering are tagged as event markers, as
                // addEventMarker tags them.
                markerData.setMarkerType(MARKER_TYPE_EVENT);
                markerData.setObjectId(item.getEventId());
                marker.setTag(markerData);
            }
        }
    }

    private void updateLeftDrawer() {
        // The adapter exists after the first menu setup. Before that the first call builds the
        // menu, and later calls only swap its data.
        if (objectsAdapter != null) {
            objectsAdapter.setArray(mGetDevicesItems);
            objectsAdapter.notifyDataSetChanged();
        }
        if (!mIsMenuSetUp) {
            setUpMenu(mGetDevicesItems);
        } else {
            updateMenuData(mGetDevicesItems);
        }
    }

    private void addMarkers(ArrayList<MyClusterItem> icons) {
        // Cluster mode replaces every item in the manager. Plain mode clears the map and adds one
        // tagged marker per item, recording both marker ids and marker objects by device id.
        if (prefs.isClusteringEnabled()) {
            mClusterManager.clearItems();
            mClusterManager.addItems(icons);
        } else {
            mMap.clear();
            for (MyClusterItem item : icons) {
                Marker marker = mMap.addMarker(new MarkerOptions().position(item.getPosition()).icon(BitmapDescriptorFactory.fromBitmap(item.getIcon())).title(item.getTitle()).visible(item.isShown()));
                MarkerData markerData = new MarkerData();
                markerData.setMarkerType(MARKER_TYPE_DEVICE);
                markerData.setObjectId(item.getId());
                marker.setTag(markerData);
                mDeviceIdMarkerIds.put(item.getId(), marker.getId());
                mDeviceIdMarkers.put(item.getId(), marker);
            }
        }
    }

    public void addMarker(MyClusterItem item) {
        // Adds one late-arriving item. In cluster mode the clusters are recomputed right away so
        // it shows without waiting for the next batch.
        if (prefs.isClusteringEnabled()) {
            mClusterManager.addItem(item);
            mClusterManager.cluster();
        } else {
            Marker marker = mMap.addMarker(new MarkerOptions().position(item.getPosition()).icon(BitmapDescriptorFactory.fromBitmap(item.getIcon())).title(item.getTitle()).visible(item.isShown()));
            MarkerData markerData = new MarkerData();
            markerData.setMarkerType(MARKER_TYPE_DEVICE);
            markerData.setObjectId(item.getId());
            marker.setTag(markerData);
            mDeviceIdMarkerIds.put(item.getId(), marker.getId());
            mDeviceIdMarkers.put(item.getId(), marker);
        }
    }

    /**
     * Sets up list menu
     */
    private void setUpMenu(final ArrayList<GetDevicesItem> arrayList) {

        // The footer is shown and the empty-list logout button hidden. An adapter created earlier
        // is reused with the new groups.
        footerLayout.setVisibility(View.VISIBLE);
        llLogoutButtonEmptyListContainer.setVisibility(View.GONE);
        if (objectsAdapter == null) {
            objectsAdapter = new ObjectsAdapter(this, arrayList, this);
        } else {
            objectsAdapter.setArray(arrayList);
            objectsAdapter.notifyDataSetChanged();
        }
        expandable_list.setAdapter(objectsAdapter);

        expandable_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Groups with more than 150 devices open in a full-screen fragment instead of
                // expanding. The fragment goes on the back stack, so Back removes it.
                if (objectsAdapter.getChildrenCount(groupPosition) > 150) {
                    ArrayList<Device> devicesArray = arrayList.get(groupPosition).items;
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("devicesArray", devicesArray);
                    BulkDevicesFragment bulkDevicesFragment = new BulkDevicesFragment();
                    lastFragment = bulkDevicesFragment;
                    bulkDevicesFragment.setArguments(bundle);
                    drawerLayout.closeDrawer(Gravity.START, true);
                    fullScreenFragmentContainer.setVisibility(View.VISIBLE);
                    fullScreenFragmentContainer.bringToFront();
                    getSupportFragmentManager().beginTransaction().add(R.id.full_screen_fragment_container, bulkDevicesFragment).addToBackStack(null).commit();
                    return true;
                }

                if (expandable_list.isGroupExpanded(groupPosition)) {
                    expandable_list.collapseGroup(groupPosition);
                } else {
                    expandable_list.expandGroup(groupPosition);
                }
                // Returning true consumes the click, so the group is expanded or collapsed by the
                // calls above.
                return true;
            }
        });
        // Context.getDrawable(int) exists only from API 21, so older devices keep the default
        // divider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            expandable_list.setChildDivider(getDrawable(R.drawable.child_separator));
        }
        mIsMenuSetUp = true;
    }

    /**
     * Updates menu data without setting it up, if data doesn't exist
     */
    private void updateMenuData(ArrayList<GetDevicesItem> arrayList) {
        // Used after the menu exists. With no adapter the call only logs.
        if (objectsAdapter != null) {
            objectsAdapter.setArray(arrayList);
            objectsAdapter.notifyDataSetChanged();
        } else {
            Log.d(TAG, "updateMenuData: objectsAdapter == null");
        }
    }

    private void navigateToChangedLocation() {
        // Follows the selected device only on the map tab and only while the user has not moved
        // the camera. At the default zoom it centres at 15; after a zoom change it pans and keeps
        // the user's zoom.
        if (mNavigationItem.equals(NavigationItem.MAP) && prefs.getSelectedDeviceID() != -1 && !mUserMovedCamera) {
            MyClusterItem clusterItem = mDeviceIdClusterItems.get(prefs.getSelectedDeviceID());
            if (clusterItem != null) {
                showContent();
                if (!mUserChangedZoomLevel) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(clusterItem.getPosition(),
                            MAP_CENTER_IN_DEFAULT_DISTANCE), MAP_ANIMATION_DURATION_MS, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(clusterItem.getPosition()),
                            MAP_ANIMATION_DURATION_MS, new GoogleMap.CancelableCallback() {
                                @Override
                                public void onFinish() {
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                }
            } else {
                Log.d(TAG, "navigateToChangedLocation: clusterItem == null");
            }
        } else {
            Log.d(TAG, "navigateToChangedLocation: no need to navigate");
        }
    }

    final class CustomTarget implements Target {
        /**
         * Download callback for one device icon. It shares the batch's icons and device_ids lists
         * with prepareMarkers and calls handlePreparedMarkers when it belongs to the last device.
         */
        private final Icon mIcon;
        public final Device mItem;
        /**
         * 1-based index of the device in the batch. mAllItemsCount is the batch size, so equality
         * marks the last device.
         */
        private final int mPosition;
        private final int mAllItemsCount;
        private String mIconType;
        private final ArrayList<Device> mAllDevices;
        private final ArrayList<Integer> mDeviceIds;
        private final ArrayList<MyClusterItem> mMarkers;

        CustomTarget(Device item, Icon icon, int position, int ICONS_COUNT, String iconType, ArrayList<Device> mAllDevices, ArrayList<Integer> device_ids, ArrayList<MyClusterItem> icons) {
            super();
            mIcon = icon;
            mItem = item;
            mPosition = position;
            mAllItemsCount = ICONS_COUNT;
            mIconType = iconType;
            this.mAllDevices = mAllDevices;
            mDeviceIds = device_ids;
            mMarkers = icons;
        }

        @Override
        public void onBitmapLoaded(Bitmap bmp, Picasso.LoadedFrom from) {
            Log.d(TAG, "logAllData, mPosition=: " + mPosition + ", \nmAllItemsCount=" + mAllItemsCount + ", \nid=" + mItem.id);
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            // Scales the bitmap to fit inside the icon's width and height converted by
            // Utils.dpToPx, keeping its aspect ratio. For example, a 128 by 64 image with a 64 by
            // 64 box gets scale min(0.5, 1) = 0.5 and becomes 64 by 32.
            float scale = Math.min(Utils.dpToPx(MapActivity.this, mIcon.width) / (float) width, Utils.dpToPx(MapActivity.this, mIcon.height) / (float) height);
            bmp = Bitmap.createScaledBitmap(bmp, (int) (width * scale), (int) (height * scale), true);
            float itemCourse = 0;
            if (mItem.device_data != null && mItem.device_data.course != null) {
                itemCourse = Float.valueOf(mItem.device_data.course);
            }
            // Icons of type "icon" stay upright; any other type is turned by the course.
            if (!mIconType.equalsIgnoreCase("icon")) {
                bmp = rotateImage(bmp, itemCourse);

            }
            MyClusterItem icon = new MyClusterItem();
            icon.setId(mItem.id);
            icon.setPosition(new LatLng(mItem.lat, mItem.lng));
            icon.setTitle(mItem.name);
            icon.setIcon(bmp);
            icon.setCourse(itemCourse);
            icon.setShown(mItem.device_data.active == 1);

            mMarkers.add(icon);
            mDeviceIds.add(mItem.id);
            int index = -1;
            // Removes this device from the pending list. The Integer is unboxed for the comparison
            // with the int id.
            for (int i = 0; i < mStartedIconDownloadDeviceIds.size(); i++) {
                if (mStartedIconDownloadDeviceIds.get(i) == mItem.id) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                mStartedIconDownloadDeviceIds.remove(index);
            }
            mMarkersPrepared++;
            // End of processing icons
            Log.d(TAG, "logAllData, mPosition=: " + mPosition + ", mAllItemsCount=" + mAllItemsCount);
            // The last device's target completes the batch, even if other downloads are still
            // running. Once the batch is handled, each later icon is added on its own.
            if (mPosition == mAllItemsCount) {
                handlePreparedMarkers(mMarkers, mDeviceIds);
            } else if (mHandledMostMarkers) {
                addMarker(icon);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.d(TAG, "logAllData, mPosition=: " + mPosition + ", \nmAllItemsCount=" + mAllItemsCount + ", \nid=" + mItem.id);
            // A failed icon gives no marker, but the last device's failure still completes the
            // batch.
            if (mPosition == mAllItemsCount) {
                handlePreparedMarkers(mMarkers, mDeviceIds);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Log.d(TAG, "logAllData, mPosition=: " + mPosition + ", \nmAllItemsCount=" + mAllItemsCount + ", \nid=" + mItem.id);
        }
    }

    public static Bitmap rotateArrow(Bitmap source, float angle) {
        // Rotating around the origin is enough: createBitmap with a matrix sizes the result to the
        // rotated image's bounding box, so a 40 by 60 bitmap turned 90 degrees comes back 60 by
        // 40.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        // Rotates about the centre. The output is again the rotated bounding box, so for example
        // 45 degrees makes a square bitmap larger.
        matrix.postRotate(angle, source.getWidth() / 2, source.getHeight() / 2);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    public void onDeviceSelected(int markerId, boolean shouldShowMarker) {
        // Picking a device from the list closes any overlay and returns the navigation to the map.
        if (lastFragment != null) {
            changeNavigationIcon(NavigationItem.MAP);
            getSupportFragmentManager().beginTransaction().remove(lastFragment).commit();
            lastFragment = null;
            showContent();
        }
        mMarkerId = markerId;
        // The previous selection is kept so reloadLastFragment can tell whether the device
        // changed.
        Integer previousSelectedDeviceId = prefs.getSelectedDeviceID();
        prefs.setSelectedDeviceID(markerId);
        handleMapControlButtonsState(DEVICE_SELECTED);
        closeNavDrawer();
        showDeviceDetailsViews();
        if (mNavigationItem.equals(NavigationItem.MAP)) {
            // A device with a cluster item is centred at zoom 15, and its sensors and details are
            // shown if the device is shown. Without an item, the camera moves to the device's own
            // position from the device list.
            MyClusterItem clusterItem = mDeviceIdClusterItems.get(markerId);
            if (clusterItem != null) {
                showContent();
                if (clusterItem.isShown()) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(clusterItem.getPosition(), MAP_CENTER_IN_DEFAULT_DISTANCE));
                    showDeviceSensors();
                    showDeviceDetailsViews();
                }
            } else {
                // -1 is the "not found" value. When neither coordinate is set from a device, the
                // object details tab opens instead.
                Float endLat = -1f;
                Float endLon = -1f;
                for (Device device : mAllDevices) {
                    // The fallback takes the selected device's own position.
                    if (device.id == markerId) {
                        endLat = device.lat;
                        endLon = device.lng;
                        break;
                    }
                }
                if (endLat != -1f && endLon != -1f) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(endLat, endLon), MAP_CENTER_IN_DEFAULT_DISTANCE));
                    showDeviceSensors();
                } else {
                    showObjectDetailsNavigation();
                }
            }
        } else {
            // On another tab the details open when no overlay is shown; otherwise the current tab
            // is rebuilt for the new device.
            if (lastFragment == null) {
                showObjectDetailsNavigation();
            } else {
                reloadLastFragment(mNavigationItem, previousSelectedDeviceId, mMarkerId);
            }
        }
    }

    private void showDeviceSensors() {
        // Needs loaded devices and a selected device; otherwise the call only logs.
        if (mAllDevices != null && prefs.getSelectedDeviceID() != -1) {
            Device myDevice = findDeviceById(prefs.getSelectedDeviceID(), mAllDevices);
            if (myDevice != null) {
                AwesomeAdapter<Sensor> sensorsAdapter = new AwesomeAdapter<Sensor>(this) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            LayoutInflater inflater = getLayoutInflater();
                            convertView = inflater.inflate(R.layout.item_object_details_fragment_sensors, parent, false);
                        }
                        return convertView;
                    }
                };

                // A speed of -1 means there is none. Any other speed updates the existing "speed"
                // sensor or appends one, formatted with value_speed_placeholder; for example,
                // speed 42 goes through that placeholder as "42".
                if (myDevice.speed != -1) {
                    Sensor speedSensor = new Sensor(-1, "speed", getString(R.string.speed), getString(R.string.value_speed_placeholder, String.valueOf(myDevice.speed)), null);
                    // The speed is merged only when the device already has a sensors list.
                    if (myDevice.sensors != null) {
                        int speedIndex = -1;
                        for (int i = 0; i < myDevice.sensors.size(); i++) {
                            if (myDevice.sensors.get(i).type.equals("speed")) {
                                speedIndex = i;
                                break;
                            }
                        }
                        if (speedIndex != -1) {
                            myDevice.sensors.get(speedIndex).value = getString(R.string.value_speed_placeholder, String.valueOf(myDevice.speed));
                        } else {
                            if (myDevice.sensors == null) {
                                zoomOut();
                            } else {
                                myDevice.sensors.add(speedSensor);
                            }
                        }
                    }
                } else {
                    Log.d(TAG, "onResponse: myDevice.speed == null");
                }

                // The adapter shows these sensors in place of the previous device's.
                mDeviceSensorsAdapter.addAll(myDevice.sensors);
                // Setting the adapter again makes the strip show the new items from the start.
                rvDeviceSensors.setAdapter(mDeviceSensorsAdapter);

            } else {
                Log.d(TAG, "onResponse: myDevice == null");
            }
        } else {
            Log.d(TAG, "showDeviceSensors: getSelectedDeviceID() == null || mAllDevices == null");
        }
    }

    private Device findDeviceById(int id, ArrayList<Device> allDevices) {
        // Returns the first device with the id, or null when none matches.
        for (Device device : allDevices) {
            if (device.id == id) {
                return device;
            }
        }
        return null;
    }

    private void reloadLastFragment(NavigationItem item, Integer previousSelectedDeviceId, Integer currentSelectedDeviceId) {
        // Rebuilds only when the selection moved from one real device to a different one; an
        // unchanged or empty previous selection returns early.
        if (previousSelectedDeviceId == null || previousSelectedDeviceId == -1 || currentSelectedDeviceId == null || currentSelectedDeviceId.equals(previousSelectedDeviceId)) {
            Log.d(TAG, "reloadLastFragment: " + "previousSelectedDeviceId == null || previousSelectedDeviceId == Default.UNSET_INT || currentSelectedDeviceId  == null");
            return;
        }
        Fragment fragment = null;
        switch (item) {
            case OBJECT_DETAILS:
                fragment = new ObjectDetailsFragment();
                if (lastFragment != null) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
                }
                break;
            case HISTORY:
                fragment = new HistoryFragment();
                if (lastFragment != null) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
                }
                break;
            case NOTIFICATIONS:
                fragment = new EventsFragment();
                break;
            default:
                break;
        }
        // With no overlay shown, or with a tab that has no fragment here, the new fragment is only
        // recorded and not committed.
        if (lastFragment == null || fragment == null) {
            lastFragment = fragment;
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        lastFragment = fragment;
    }

    @Override
    public void onDeviceChangeActive(int device_id, boolean shouldShowMarker) {
        // Shows or hides one device marker and re-clusters when it changed. The flag is set only
        // for the length of this call.
        mDataIsBeingUpdated = true;
        if (!deviceChangeActive(device_id, shouldShowMarker)) {
            Log.d(TAG, "onDeviceChangeActive: deviceChangeActive(device_id, shouldShowMarker) failed");
        } else if (prefs.isClusteringEnabled()) {
            mClusterManager.cluster();
        }
        mDataIsBeingUpdated = false;
    }

    @Override
    public void onDeviceChangeActive(ArrayList<Integer> device_ids, boolean shouldShowMarker) {
        // Same as the single-device version, but the clusters are recomputed once after all
        // devices are handled.
        mDataIsBeingUpdated = true;
        boolean shouldCluster = false;
        for (Integer device_id : device_ids) {
            if (deviceChangeActive(device_id, shouldShowMarker)) {
                shouldCluster = true;
            } else {
                Log.d(TAG, "onDeviceChangeActive: onDeviceChangeActive(device_id, shouldShowMarker) failed");
            }
        }
        if (shouldCluster && prefs.isClusteringEnabled()) {
            mClusterManager.cluster();
        }
        mDataIsBeingUpdated = false;
    }

    private boolean deviceChangeActive(int device_id, boolean shouldShowMarker) {
        // Acts only when the marker's visibility differs from the requested one. It returns true
        // when something changed, so a visible marker asked to show returns false. A device with
        // no stored marker also returns false.
        Marker marker = mDeviceIdMarkers.get(device_id);
        if (marker != null) {
            // Either show or hide marker
            Log.d(TAG, "deviceChangeActive: marker.isVisible()=" + marker.isVisible());
            if (!marker.isVisible()) {
                if (shouldShowMarker) {
                    // Show marker
                    if (showMarker(device_id, marker)) return true;
                    else Log.d(TAG, "onDeviceChangeActive: showMarker(device_id) failed");
                }
            } else {
                if (!shouldShowMarker) {
                    // Hide marker
                    if (hideMarker(device_id, marker)) return true;
                    else Log.d(TAG, "onDeviceChangeActive: hideMarker(markerId) failed");
                }
            }
        }
        return false;
    }

    /**
     * Shows the marker of the given device again.
     */
    private boolean showMarker(Integer device_id, Marker marker) {
        // In plain mode the stored marker is just made visible. In cluster mode the device's
        // stored cluster item is added back to the manager and the clusters are recomputed.
        if (device_id != null && device_id != -1 && marker != null) {
            if (!prefs.isClusteringEnabled()) {
                marker.setVisible(true);
                return true;
            } else {
                MyClusterItem markerFound = mDeviceIdClusterItems.get(device_id);
                if (markerFound != null) {
                    mClusterManager.addItem(markerFound);
                    mClusterManager.cluster();
                    return true;
                } else {
                    Log.d(TAG, "showMarker: markerFound == null");
                }
            }
        } else {
            Log.d(TAG, "showMarker: device_id == null");
        }
        return false;
    }

    private boolean hideMarker(int device_id, Marker marker) {
        Log.d(TAG, "hideMarker: marker.getTitle()=" + marker.getTitle());
        // In plain mode the marker is hidden. In cluster mode the same marker id is searched first
        // among item markers and then among cluster markers, and the marker found is removed from
        // the map.
        if (device_id != -1 && marker != null) {
            if (!prefs.isClusteringEnabled()) {
                marker.setVisible(false);
                return true;
            } else {
                Marker markerFound = null;
                List<Marker> allMarkers = new ArrayList<>(mClusterManager.getMarkerCollection().getMarkers());
                for (Marker m : allMarkers) {
                    if (m.getId().equals(marker.getId())) {
                        markerFound = m;
                        break;
                    }
                }
                if (markerFound == null) {
                    Marker m = null;
                    List<Marker> clusterMarkers = new ArrayList<>(mClusterManager.getClusterMarkerCollection().getMarkers());
                    for (Iterator<Marker> iterator = clusterMarkers.iterator(); iterator.hasNext(); ) {
                        m = iterator.next();
                        if (m.getId().equals(marker.getId())) {
                            markerFound = m;
                            break;
                        }
                    }
                }
                if (markerFound != null) {
                    markerFound.remove();
                    return true;
                } else {
                    Log.d(TAG, "hideMarker: markerFound == null");
                }
            }
        } else {
            Log.d(TAG, "hideMarker: marker == null");
        }
        return false;
    }

    private Marker findMarker(Integer device_id) {
        // Returns the stored plain marker for the device, or null for a null id or an unknown
        // device.
        if (device_id != null) {
            Marker marker = mDeviceIdMarkers.get(device_id);
            if (marker != null) {
                return marker;
            }
        }
        return null;
    }

    public void showContent() {
        // Returns to the plain map: hides the full-screen container, shows the map controls and
        // removes any overlay fragment.
        fullScreenFragmentContainer.setVisibility(View.GONE);
        controlLayout.setVisibility(View.VISIBLE);
        if (lastFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(lastFragment).commit();
            lastFragment = null;
        }
    }

    private void setUpBadge() {
        // The badge is drawn from the stored count before the receiver starts listening.
        showBadge();
        // The receiver is registered on every resume and unregistered in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mBadgeReceiver = new BroadcastReceiver() {
                    // A "notificationBadge" broadcast reloads the events list and redraws the
                    // badge, but only while the events fragment is visible.
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("notificationBadge")) {
                            if (mRecentEventsFragment.isVisible()) {
                                mRecentEventsFragment.getData(2);
                                showBadge();
                            }
                        }
                    }
                }, new IntentFilter("notificationBadge"));
    }

    public void showBadge() {
        // A count above 0 shows the number in a badge drawable; 0 or less hides the badge.
        int count = prefs.getKeyNotificationsCount();
        Log.d(TAG, "showBadge: count=" + count);
        if (count > 0) {
            BadgeDrawable drawable = new BadgeDrawable.Builder()
                    .type(BadgeDrawable.TYPE_NUMBER)
                    .number(count)
                    .build();
            SpannableString spannableString = new SpannableString(drawable.toSpannable());
            badge.setVisibility(View.VISIBLE);
            badge.setText(spannableString);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returning null here and from getInfoWindow makes the map use its default info window.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // The window type follows the current selection, not the marker passed in: a selected
        // event wins, otherwise the selected device's window is built.
        switch (getInfoWindowType()) {
            case MARKER_TYPE_EVENT:
                View eventInfoView = null;
                // Rows whose value is missing are hidden, so the window shrinks to the fields the
                // event has.
                Event event = mEventIdEvents.get(mSelectedEventId);
                if (event != null) {
                    eventInfoView = getLayoutInflater().inflate(R.layout.layout_event_info_window, null);
                    TextView tvDeviceName = (TextView) eventInfoView.findViewById(R.id.textView_device_name);
                    LinearLayout llAddress = (LinearLayout) eventInfoView.findViewById(R.id.linearLayout_address_container);
                    TextView tvAddress = (TextView) eventInfoView.findViewById(R.id.textView_address_value);
                    LinearLayout llLatitude = (LinearLayout) eventInfoView.findViewById(R.id.linearLayout_latitude_container);
                    TextView tvLatitude = (TextView) eventInfoView.findViewById(R.id.textView_latitude_value);
                    LinearLayout llLongitude = (LinearLayout) eventInfoView.findViewById(R.id.linearLayout_longitude_container);
                    TextView tvLongitude = (TextView) eventInfoView.findViewById(R.id.textView_longitude_value);
                    LinearLayout llAltitude = (LinearLayout) eventInfoView.findViewById(R.id.linearLayout_altitude_container);
                    TextView tvAltitude = (TextView) eventInfoView.findViewById(R.id.textView_altitude_value);
                    LinearLayout llSpeed = (LinearLayout) eventInfoView.findViewById(R.id.linearLayout_speed_container);
                    TextView tvSpeed = (TextView) eventInfoView.findViewById(R.id.textView_speed_value);
                    LinearLayout llTime = (LinearLayout) eventInfoView.findViewById(R.id.linearLayout_time_container);
                    TextView tvTime = (TextView) eventInfoView.findViewById(R.id.textView_time_value);

                    if (event.device_name != null) {
                        tvDeviceName.setText(event.device_name);
                    }
                    if (event.address != null) {
                        tvAddress.setText(event.address);
                    } else {
                        llAddress.setVisibility(View.GONE);
                    }
                    if (event.latitude != null) {
                        tvLatitude.setText(getString(R.string.value_degree_placeholder, String.valueOf(event.latitude)));
                    } else {
                        llLatitude.setVisibility(View.GONE);
                    }
                    if (event.longitude != null) {
                        tvLongitude.setText(getString(R.string.value_degree_placeholder, String.valueOf(event.longitude)));
                    } else {
                        llLongitude.setVisibility(View.GONE);
                    }
                    if (event.altitude != null) {
                        tvAltitude.setText(getString(R.string.value_altitude_placeholder, String.valueOf(event.altitude)));
                    } else {
                        llAltitude.setVisibility(View.GONE);
                    }
                    if (event.speed != null) {
                        tvSpeed.setText(getString(R.string.value_speed_placeholder, String.valueOf(event.speed)));
                    } else {
                        llSpeed.setVisibility(View.GONE);
                    }
                    if (event.time != null) {
                        tvTime.setText(String.valueOf(event.time));
                    } else {
                        llTime.setVisibility(View.GONE);
                    }

                    eventInfoView.bringToFront();
                } else {
                    Log.d(TAG, "getInfoWindow: event == null");
                    Toast.makeText(this, R.string.errorHappened, Toast.LENGTH_SHORT).show();
                }
                // Cleared after building, so the next window defaults to the device type unless
                // another event is selected.
                mSelectedEventId = -1;
                return eventInfoView;
            case MARKER_TYPE_DEVICE:
                // Without a selected device no custom window is built, so the map falls back to
                // its default.
                if (prefs.getSelectedDeviceID() == -1) {
                    Log.d(TAG, "getInfoWindow: prefs.getSelectedDeviceID() == null");
                    return null;
                }
                Device device = mMarkerIdDevices.get(prefs.getSelectedDeviceID());
                if (device != null) {
                    View view = getLayoutInflater().inflate(R.layout.layout_map_infowindow,
                            null);
                    view.bringToFront();
                    TextView deviceName = (TextView) view.findViewById(R.id.device_name);
                    deviceName.setText(device.name);

                    TextView tvOnline = (TextView) view.findViewById(R.id.online);
                    tvOnline.setText(device.online);

                    TextView tvSpeed = (TextView) view.findViewById(R.id.speed);
                    tvSpeed.setText(String.valueOf(device.speed) + " " + device.distance_unit_hour);

                    TextView tvEngineStatus = (TextView) view.findViewById(R.id.engine_status);
                    tvEngineStatus.setText(device.engine_status);

                    TextView tvTime = (TextView) view.findViewById(R.id.time);
                    tvTime.setText(device.time);

                    TextView tvDuration = (TextView) view.findViewById(R.id.stop_duration);
                    tvDuration.setText(device.stop_duration);

                    TextView tvAddress = (TextView) view.findViewById(R.id.address);
                    tvAddress.setText(device.address);

                    return view;
                } else {
                    Log.d(TAG, "getInfoWindow: device == null");
                }
            default:
                return null;
        }
    }

    private int getInfoWindowType() {
        // Any event id other than -1 selects the event window.
        if (mSelectedEventId != -1) {
            return MARKER_TYPE_EVENT;
        }
        return MARKER_TYPE_DEVICE;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<MyClusterItem> cluster) {

    }

    @Override
    public boolean onClusterClick(Cluster<MyClusterItem> cluster) {
        // A cluster tap fits all its items with 100 px padding. Returning true stops the default
        // camera move, and the catch covers bounds the map cannot use yet.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (MyClusterItem item : cluster.getItems()) {
            builder.include(item.getPosition());
        }
        try {
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onClusterItemInfoWindowClick(MyClusterItem clusterItem) {
        // Is not needed
    }

    @Override
    public boolean onClusterItemClick(MyClusterItem clusterItem) {
        // Same selection logic as handleMarkerClick, reached through the ClusterManager in cluster
        // mode. An item with an event id other than -1 is handled as an event pin.
        if (bsbShowSettings.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            bsbShowSettings.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (clusterItem.getEventId() != -1) {
            mSelectedEventId = clusterItem.getEventId();
            prefs.setSelectedDeviceID(-1);
            handleMapControlButtonsState(EVENT_MARKER_CLICKED);
            toggleEventToShowList(mSelectedEventId);
        } else {
            mSelectedEventId = -1;
            prefs.setSelectedDeviceID(clusterItem.getId());
            handleMapControlButtonsState(DEVICE_MARKER_CLICKED);
            showDeviceSensors();
            showDeviceDetailsViews();
        }
        // Returning false lets the default centring and info window follow.
        return false;
    }

    private boolean addToEventsToShowList(int eventId, MyClusterItem clusterItem, Event event) {
        // get returns 0 for an unknown key, so a non-zero value means the event is already stored.
        // A known event only gets its lifetime reset to 6, and the method returns true only for a
        // new event.
        boolean existsAlready = mEventIdTimesToShow.get(eventId) != 0;
        if (existsAlready) {
            mEventIdTimesToShow.put(eventId, MAP_REFRESH_TIMES_TO_SHOW);
        } else {
            mEventIdTimesToShow.append(eventId, MAP_REFRESH_TIMES_TO_SHOW);
            mEventIdClusterItems.append(eventId, clusterItem);
            mEventIdEvents.append(eventId, event);
        }
        return !existsAlready;
    }

    private void toggleEventToShowList(int eventId) {
        // Restarts the lifetime of a known event when its pin is tapped; an unknown event is only
        // logged.
        if (mEventIdTimesToShow.get(eventId) != 0) {
            mEventIdTimesToShow.put(eventId, MAP_REFRESH_TIMES_TO_SHOW);
        } else {
            Log.d(TAG, "toggleEventToShowList: event not found!");
        }
    }

    /**
     * Lowers the remaining count by one: 6 becomes 5, and 1 becomes 0, which deletes the event
     * from all three arrays and returns true so the pin is not drawn again. A key with no count is
     * deleted and false is returned.
     */
    private boolean handleTimesToShow(int eventId) {
        boolean removed = false;
        if (mEventIdTimesToShow.get(eventId) != 0) {
            int timesRemaining = mEventIdTimesToShow.get(eventId) - 1;
            if (timesRemaining == 0) {
                mEventIdTimesToShow.delete(eventId);
                mEventIdClusterItems.delete(eventId);
                mEventIdEvents.delete(eventId);
                removed = true;
            } else {
                mEventIdTimesToShow.put(eventId, timesRemaining);
            }
        } else {
            mEventIdTimesToShow.delete(eventId);
            mEventIdClusterItems.delete(eventId);
            mEventIdEvents.delete(eventId);
        }
        return removed;
    }

    @Override
    public void onEventClick(Event event) {
        // Picking an event clears the device selection, closes the events drawer and hides the
        // device views.
        prefs.setSelectedDeviceID(-1);
        handleMapControlButtonsState(EVENT_SELECTED);
        drawerLayout.closeDrawer(Gravity.END, true);
        hideDeviceDetailsViews();
        if (event != null && event.latitude != null && event.longitude != null) {
            if (event.address == null) {
                // When the event has no address, it is fetched by coordinates and written onto the
                // event object when the response arrives, so a later info window can show it.
                API.get(this).getGeoAddress(String.valueOf(event.latitude), String.valueOf(event.longitude)).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        Log.d(TAG, "onResponse: ");
                        if (response.isSuccessful()) {
                            try {
                                if (response.body() != null) {
                                    event.address = response.body().string();
                                } else {
                                    Log.e(TAG, "onResponse: response.body() == null");
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Log.e(TAG, "onResponse: result=null");
                        } else {
                            Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                            Toast.makeText(MapActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        Log.e(TAG, "onFailure: ");
                        Toast.makeText(MapActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Log.d(TAG, "onEventClick: event.address == null");
            }
            // The pin is added and the camera animated to zoom 15 right away, without waiting for
            // the address.
            addEventMarker(event);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(event.latitude, event.longitude), MAP_CENTER_IN_DEFAULT_DISTANCE));
        } else {
            Toast.makeText(this, R.string.errorHappened, Toast.LENGTH_SHORT).show();
        }
    }

    private void addEventMarker(Event event) {
        Log.d(TAG, "onEventClick: mSelectedEventId=" + mSelectedEventId);
        // The event becomes the selected one, so getInfoWindow shows its details for the new pin.
        mSelectedEventId = event.id;
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pin_icon);
        MyClusterItem clusterItem = new MyClusterItem();
        clusterItem.setPosition(new LatLng(event.latitude, event.longitude));
        clusterItem.setTitle(event.name);
        clusterItem.setIcon(bmp);
        clusterItem.setEventId(event.id);
        // A new event gets a pin; a known one only has its lifetime reset by
        // addToEventsToShowList.
        if (addToEventsToShowList(mSelectedEventId, clusterItem, event)) {
            if (prefs.isClusteringEnabled()) {
                mClusterManager.addItem(clusterItem);
                mClusterManager.cluster();
            } else {
                Marker marker = mMap.addMarker(new MarkerOptions().position(clusterItem.getPosition()).icon(BitmapDescriptorFactory.fromBitmap(clusterItem.getIcon())).title(clusterItem.getTitle()).visible(clusterItem.isShown()));
                MarkerData markerData = new MarkerData();
                markerData.setMarkerType(MARKER_TYPE_EVENT);
                markerData.setObjectId(mSelectedEventId);
                marker.setTag(markerData);
                mEventIdClusterItems.put(mSelectedEventId, clusterItem);
            }
        }
    }


    private void runTimer() {
        // Ticks start at once and repeat every 10 s on the timer thread; each tick posts its work
        // to the UI thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               // MAP_REFRESH_INTERVAL_MS / 2000 is long division, giving 5, so the
                               // first test needs more than 5000 ms since the last refresh. For
                               // example, 4800 ms skips, exactly 5000 ms fails the first test, and
                               // 6000 ms refreshes.
                               runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       // first time running right away.
                                       long elapsedMs = Math.round(System.currentTimeMillis() - lastRefreshTime);

                                       // Ticks come MAP_REFRESH_INTERVAL_MS apart and each
                                       // refresh is stamped a little after its tick, so both checks
                                       // require half the interval since the last refresh. A tick
                                       // soon after another refresh skips instead of refreshing twice.
                                       if (((float) (MAP_REFRESH_INTERVAL_MS / 2000) - elapsedMs / 1000f) < 0) {
                                           if ((System.currentTimeMillis() - lastRefreshTime) >= MAP_REFRESH_INTERVAL_MS / 2) {
                                               refresh();
                                           }
                                       }
                                   }
                               });
                           }

                       }, 0, MAP_REFRESH_INTERVAL_MS
        );
    }

    private void checkLocationPermission() {
        // Needs mMap to be ready. With fine location granted the my-location layer is turned on
        // right away; otherwise a request is made, with an explanation dialog first when the
        // system says one should be shown.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.location_permission))
                    .setMessage(getString(R.string.location_permission_explanation))
                    .setPositiveButton(getString(android.R.string.ok), (dialog, witch) -> ActivityCompat.requestPermissions(MapActivity.this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION))
                    .create()
                    .show();
        } else {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                // Only fine location is requested, so grantResults[0] is its result. A denial
                // shows a long toast, and the layer stays off.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        mMap.setMyLocationEnabled(true);
                    }
                } else {
                    Toast.makeText(this, getString(R.string.location_disabled), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    public void collapseExpandableList() {
        // Needs objectsAdapter to exist; the sort listener checks this before calling.
        int count = objectsAdapter.getGroupCount();
        for (int i = 0; i < count; i++)
            expandable_list.collapseGroup(i);
    }

    private void features() {

    }

    private void showCommercialDialog() {
        /* load link of the button dynamically from db */

        Firebase linkRef = new Firebase("https://tracking-db.example/link");
        // Keeps linkCommercialScreen in line with the database value for every change.
        linkRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                linkCommercialScreen = dataSnapshot.getValue(String.class);

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Log.e(TAG, "onCancelled " + firebaseError.toString());
            }
        });

        //checks if commercial screen is off or on
        Firebase onOffRef = new Firebase("https://tracking-db.example/on-off");
        // Fires on each change of the on-off value. Any value other than "off" builds and shows a
        // new banner dialog.
        onOffRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Get the value from database
                commercialScreenBoolean = dataSnapshot.getValue(String.class);
                Log.i(TAG, "onDataChange: Value: " + commercialScreenBoolean);

                // Plays the commercial
                if (!commercialScreenBoolean.equals("off")) {

                    // Creates the commercial dialog
                    View view = LayoutInflater.from(MapActivity.this).inflate(R.layout.commercial_dialog,
                            (ViewGroup) findViewById(android.R.id.content), false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this);
                    builder.setView(view);

                    // Loads the image to the image view
                    ImageView imageView = view.findViewById(R.id.image_view_commercial_banner);
                    // The banner is loaded with both network and memory caching turned off, so
                    // each dialog fetches the image again.
                    String firebaseImagePath = "http://203.0.113.11/images/images/splash_image.jpg";
                    Picasso.with(MapActivity.this).load(firebaseImagePath).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap on the banner opens the link in a browser only when a
                            // non-empty link is set.
                            if (linkCommercialScreen != null && !linkCommercialScreen.isEmpty()) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                browserIntent.setData(Uri.parse(linkCommercialScreen));
                                startActivity(browserIntent);
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    // Imageview cross button to close commecial dialog
                    final ImageButton imageViewCloseCommercial = view.findViewById(R.id.button_close_commercial_screen);
                    imageViewCloseCommercial.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Log.i(TAG, "onCancelled: " + firebaseError.toString());
            }
        });

    }

}
