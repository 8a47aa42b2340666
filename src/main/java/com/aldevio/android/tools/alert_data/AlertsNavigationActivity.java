/*
 * Hosts a six-page form that creates or edits an alert, with devices, type, geofencing, schedules,
 * notifications and command pages. Each page is a fragment paired with its own presenter, and both
 * are built by the inner pager adapter. onCreate wires the pager and tabs, creates the navigation
 * presenter and hands it an alert id from the launching intent when one is present. When the
 * presenter reports that loading has finished, onLoadingFinished pushes the downloaded lists into
 * every fragment that exists, and in edit mode it also preselects the alert's stored values. The
 * bottom button reads the values back out of the fragment presenters and calls editAlert or
 * saveAlert, depending on whether the alert id is -1.
 */
package com.aldevio.android.tools.alert_data;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.google.android.gms.common.internal.Preconditions;
import com.velmenex.R;
import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.tools.alert_data.command.CommandFragment;
import com.aldevio.android.tools.alert_data.command.CommandPresenter;
import com.aldevio.android.tools.alert_data.devices.DevicesContract;
import com.aldevio.android.tools.alert_data.devices.DevicesFragment;
import com.aldevio.android.tools.alert_data.devices.DevicesPresenter;
import com.aldevio.android.tools.alert_data.geofencing.GeofencingContract;
import com.aldevio.android.tools.alert_data.geofencing.GeofencingFragment;
import com.aldevio.android.tools.alert_data.geofencing.GeofencingPresenter;
import com.aldevio.android.tools.alert_data.notifications.NotificationsContract;
import com.aldevio.android.tools.alert_data.notifications.NotificationsFragment;
import com.aldevio.android.tools.alert_data.notifications.NotificationsPresenter;
import com.aldevio.android.tools.alert_data.schedules.SchedulesContract;
import com.aldevio.android.tools.alert_data.schedules.SchedulesFragment;
import com.aldevio.android.tools.alert_data.schedules.SchedulesPresenter;
import com.aldevio.android.tools.alert_data.types.TypesContract;
import com.aldevio.android.tools.alert_data.types.TypesFragment;
import com.aldevio.android.tools.alert_data.types.TypesPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as the view of the navigation contract and listens to its own pager, tab layout and
 * clicks. Of those listener methods, only onPageSelected and onClick have bodies.
 */
public class AlertsNavigationActivity extends BaseActivity implements AlertsNavigationContract.View,
        ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener, View.OnClickListener {

    private static final String TAG = AlertsNavigationActivity.class.getSimpleName();

    /**
     * Intent extra key for the id of an alert to edit. When the intent lacks it, setAlertId is
     * never called during onCreate.
     */
    public static final String EXTRA_ALERT_ID = "com.smartlocalizaaclient.androidalert_id";
    /**
     * Page count returned by the adapter and also the pager's offscreen limit. It has to stay at
     * six, because getItem returns null for positions past 5 and getPageTitle needs that many
     * entries in the tab name array.
     */
    public static int NUM_ITEMS = 6;

    /**
     * Swiping is turned off for this pager in setUpTabLayout, so pages change only through the
     * tabs.
     */
    ScrollableViewPager svpPager;
    ImageView ivBack;
    LinearLayout llBottomButtonContainer;
    /**
     * Created in onCreate and replaceable through setPresenter. It holds the alert id, the
     * downloaded lists and the edit data that both the loading path and the save path read.
     */
    public AlertsNavigationContract.Presenter mPresenter;

    FragmentPagerAdapter mFragmentPagerAdapter;

    /**
     * These page fragments are assigned by TabsPagerAdapter.getItem when their page is first
     * built. They stay null until then, and the loading and save paths test them for that before
     * use.
     */
    public CommandFragment mCommandFragment = null;
    public DevicesFragment mDevicesFragment = null;
    public GeofencingFragment mGeofencingFragment = null;
    public NotificationsFragment mNotificationsFragment = null;
    public SchedulesFragment mSchedulesFragment = null;
    /**
     * Index of the last selected page, written only by onPageSelected.
     */
    Integer mTabSelected = 0;
    public TypesFragment mTypeFragment = null;
    SharedPreferences mSharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts_navigation);
        ButterKnife.bind(this);
        ivBack.setOnClickListener(this);
        llBottomButtonContainer.setOnClickListener(this);

        // The pager and its adapter have to exist before the tab layout is set up, because
        // setupWithViewPager builds the tabs from the adapter's page titles.
        setUpViewPager();
        setUpTabLayout();

        // getItem reads mPresenter when it builds the devices and types pages, so this assignment
        // must come before the pager creates those pages.
        mPresenter = new AlertsNavigationPresenter(this, this);

        Intent intent = getIntent();
        // getIntExtra falls back to -1 when the extra holds no int. The rest of the class treats
        // -1 as "no alert being edited", so in that case the activity acts as a create form.
        if(intent != null && intent.hasExtra(EXTRA_ALERT_ID)) {
            mPresenter.setAlertId(intent.getIntExtra(EXTRA_ALERT_ID, -1));
            Log.d(TAG, "onCreate: EXTRA_ALERT_ID received: " + mPresenter.getAlertId());
        }

        // Records the starting page through the same path as a tab change. With mTabSelected still
        // at 0, this logs position=0.
        onPageSelected(mTabSelected);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Called last, so the alert id from the intent is already on the presenter when its
        // onCreate runs.
        mPresenter.onCreate();
    }

    /**
     * Looks up the tab layout by id instead of using a field, then binds it to the already
     * configured pager.
     */
    private void setUpTabLayout() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        //This disables scrolling
        svpPager.setCanScroll(false);

        // Give the TabLayout the ViewPager
        tabLayout.setupWithViewPager(svpPager);
        // Scrollable mode lets all six tabs keep their natural width and scroll sideways instead
        // of being squeezed to fit.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // The tab callbacks have empty bodies; page changes are tracked through onPageSelected
        // instead.
        tabLayout.addOnTabSelectedListener(this);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.primary));
    }

    /**
     * Installs the inner adapter and registers this activity for page change events.
     */
    private void setUpViewPager() {
        mFragmentPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        svpPager.setAdapter(mFragmentPagerAdapter);
        svpPager.addOnPageChangeListener(this);
        // With the limit equal to the page count, the pager keeps every page within reach of the
        // current one. Starting at page 0 with a limit of 6, pages 0 to 5 are all created and
        // kept, so all six fragment fields get filled once the pager populates.
        svpPager.setOffscreenPageLimit(NUM_ITEMS);
    }

    @Override
    public void setPresenter(AlertsNavigationContract.Presenter presenter) {
        // checkNotNull throws NullPointerException for a null presenter, so the field never
        // becomes null through this path.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    /**
     * Shows a resource string in a long snackbar on the window's root view.
     */
    @Override
    public void onError(final int errorResourceId) {
        // -1 means "no resource"; that case is only logged.
        if (getWindow().getDecorView().getRootView() != null && errorResourceId != -1) {
            Snackbar.make(getWindow().getDecorView().getRootView(), errorResourceId, Snackbar.LENGTH_LONG).show();
        } else {
            Log.e(TAG, "onError: getWindow().getDecorView().getRootView() == null ||                 errorResourceId == null");
        }
    }

    /**
     * Shows a plain text message in a long snackbar on the window's root view.
     */
    @Override
    public void onError(final String errorMessage) {
        // A null message and the placeholder "-" are both only logged, so neither one ever reaches
        // the snackbar.
        if (getWindow().getDecorView().getRootView() != null && errorMessage != null && !errorMessage.equals("-")) {
            Snackbar.make(getWindow().getDecorView().getRootView(), errorMessage, Snackbar.LENGTH_LONG).show();
        } else {
            Log.e(TAG, "onError: getWindow().getDecorView().getRootView() == null ||                 errorMessage == null");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Stores the page index. Nothing else happens on a page change.
     */
    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected: position=" + position);
        mTabSelected = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Dispatches clicks on the two views registered in onCreate. The back image runs the normal
     * back handling, and the bottom container saves the alert; clicks on any other view are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_back:
                onBackPressed();
                break;

            case R.id.liniearLayout_bottom_button_container:
                onSaveAlertClicked();
                break;
        }
    }

    @Override
    public void onLoadingStarted() {
        showLoading();
    }

    /**
     * Always hides the loading indicator, even when the tabs are not filled afterward.
     */
    @Override
    public void onLoadingFinished() {
        hideLoading();

        // Tabs are filled only when the add-alert data is downloaded and, when an alert is edited,
        // its edit data too. Any other combination leaves every tab untouched.
        if ((mPresenter.getAlertId() == -1 || mPresenter.isEditAlertDataDownloaded()) &&
                mPresenter.isAddAlertDataDownloaded()) {

            // Each page is handled on its own; a page whose fragment has not been built yet is
            // skipped.
            if(mDevicesFragment != null) {
                // The list is set before any edit preselection so that the single updateUi call at
                // the end shows both.
                mDevicesFragment.setDevices(mPresenter.getDevices());

                // Stored values are preselected only in edit mode, that is, when the alert id is
                // not -1.
                if(mPresenter.getAlertId() != -1) {

                    DevicesContract.Presenter devicesPresenter = mDevicesFragment.getPresenter();

                    if(devicesPresenter != null && mPresenter.getEditAlertData() != null &&
                            mPresenter.getEditAlertData().getItem() != null) {

                        devicesPresenter.setName(mPresenter.getEditAlertData().getItem().getName());
                        devicesPresenter.setSelectedDevices((ArrayList) mPresenter.getEditAlertData().getItem().getDevices());

                    } else {
                        Log.e(TAG, "onLoadingFinished: devicesPresenter == null || mPresenter.getEditAlertData() == null ||\n" +
                                "                        mPresenter.getEditAlertData().getItem() == null");
                        // After the error is shown, updateUi still runs below, so the device list
                        // appears without a name or selection.
                        onError(R.string.errorHappened);
                    }
                }

                // Runs in both create and edit mode and after an error, so the page always redraws
                // with whatever was set.
                mDevicesFragment.updateUi();
            }

            if(mTypeFragment != null) {
                mTypeFragment.setTypes(mPresenter.getTypes());

                if(mPresenter.getAlertId() != -1) {
                    TypesContract.Presenter typesPresenter = mTypeFragment.getPresenter();

                    // A stored type of "-" means the alert has no type, so nothing is preselected
                    // and only the types list is shown.
                    if(typesPresenter != null && mPresenter.getEditAlertData() != null &&
                            mPresenter.getEditAlertData().getItem() != null &&
                            mPresenter.getEditAlertData().getTypes() != null && !mPresenter.getEditAlertData().getItem().getType().equals("-")) {
                        // The type must be set before findOutSelectedTypePosition, because the
                        // position computed from it is what indexes getTypes() below.
                        typesPresenter.setSelectedType(mPresenter.getEditAlertData().getItem().getType());
                        typesPresenter.findOutSelectedTypePosition();

                        // Six type names preselect from the type's first attribute, "custom"
                        // preselects stored custom events, and any other type keeps only the type
                        // selection made above.
                        switch(mPresenter.getEditAlertData().getItem().getType()) {
                            case "overspeed":
                            case "stop_duration":
                            case "driver":
                            case "geofence_in":
                            case "geofence_out":
                            case "geofence_inout":
                                // Only the first attribute of the selected type is consulted;
                                // every link in that chain is checked for null before it is read.
                                if(mPresenter.getEditAlertData().getTypes().get(typesPresenter.getSelectedTypePosition()) == null ||
                                        mPresenter.getEditAlertData().getTypes().get(typesPresenter.getSelectedTypePosition()).getAttributes() == null ||
                                        mPresenter.getEditAlertData().getTypes().get(typesPresenter.getSelectedTypePosition()).getAttributes().get(0) == null ||
                                        mPresenter.getEditAlertData().getTypes().get(typesPresenter.getSelectedTypePosition()).getAttributes().get(0).getType() == null) {
                                    Log.e(TAG, "onLoadingFinished: mPresenter.getEditAlertData()\n" +
                                            "                                                .getTypes()\n" +
                                            "                                                .get(typesPresenter.getSelectedTypePosition())\n" +
                                            "                                                .getAttributes() == null");
                                    onError(R.string.errorHappened);
                                    // This break leaves the outer case and skips the attribute
                                    // handling; updateUi still runs for the page.
                                    break;
                                }

                                // Attribute types other than "integer" and "multiselect" leave no
                                // attribute value preselected.
                                switch(mPresenter.getEditAlertData().getTypes().get(typesPresenter.getSelectedTypePosition()).getAttributes().get(0).getType()) {
                                    // For "integer" attributes the preselected value is the type's
                                    // default value, not a value stored on the alert.
                                    // "multiselect" gets the alert's stored geofences and drivers.
                                    case "integer":
                                        typesPresenter.setSelectedAttributeValue(mPresenter.getEditAlertData().getTypes().get(typesPresenter.getSelectedTypePosition()).getAttributes().get(0).get_default().getValue());
                                        break;

                                    case "multiselect":
                                        typesPresenter.setCheckedGeofences(mPresenter.getEditAlertData().getItem().getGeofences());
                                        typesPresenter.setCheckedDriversChanged(mPresenter.getEditAlertData().getItem().getDrivers());
                                        break;
                                }
                                break;

                            // "custom" types take their preselection from the alert's stored
                            // custom events rather than from an attribute.
                            case "custom":
                                if(mPresenter.getEditAlertData().getTypes().get(typesPresenter.getSelectedTypePosition()) == null ||
                                        mPresenter.getEditAlertData().getItem() == null ||
                                        mPresenter.getEditAlertData().getItem().getType() == null ||
                                        mPresenter.getEditAlertData().getItem().getEventsCustom() == null) {
                                    Log.e(TAG, "onLoadingFinished: mPresenter.getEditAlertData()\n" +
                                            "                                        .getTypes()\n" +
                                            "                                        .get(typesPresenter.getSelectedTypePosition()) == null ||\n" +
                                            "                                        mPresenter.getEditAlertData()\n" +
                                            "                                                .getItem() == null ||\n" +
                                            "                                        mPresenter.getEditAlertData()\n" +
                                            "                                                .getItem()\n" +
                                            "                                                .getType() == null ||\n" +
                                            "                                        mPresenter.getEditAlertData()\n" +
                                            "                                                .getItem()\n" +
                                            "                                                .getEventsCustom() == null");
                                    onError(R.string.errorHappened);
                                    break;
                                }

                                // Selects the type again and recomputes its position before the
                                // stored custom events are checked.
                                typesPresenter.setSelectedType(mPresenter.getEditAlertData().getItem().getType());
                                mTypeFragment.getPresenter().findOutSelectedTypePosition();
                                mTypeFragment.getPresenter().setCheckedCustomEvents((ArrayList<com.aldevio.android.tools.alert_data.model.edit_alert.EventCustom>) mPresenter.getEditAlertData().getItem().getEventsCustom());
                                break;
                        }

                    } else {
                        Log.e(TAG, "onLoadingFinished: typesPresenter == null || mPresenter.getEditAlertData() == null ||\n" +
                                "                        mPresenter.getEditAlertData().getItem() == null || mPresenter.getEditAlertData().getTypes() == null");
                        onError(R.string.errorHappened);
                    }
                }

                // Redraws the types page in both modes, including after any error above.
                mTypeFragment.updateUi();
            }

            if(mGeofencingFragment != null) {
                // Geofence list first, then the stored zone settings when editing.
                mGeofencingFragment.setData(mPresenter.getGeofences());

                if(mPresenter.getAlertId() != -1) {
                    GeofencingContract.Presenter geofencingPresenter = mGeofencingFragment.getPresenter();

                    if(geofencingPresenter != null && mPresenter.getEditAlertData() != null &&
                            mPresenter.getEditAlertData().getItem() != null) {

                        // A zone of "-" or "0" means no zone, so the zone type and zones keep
                        // their defaults. Example: "2" gives setZoneType(2) followed by the stored
                        // zones.
                        if(!mPresenter.getEditAlertData().getItem().getZone().equals("-") &&
                                !mPresenter.getEditAlertData().getItem().getZone().equals("0")) {
                            try {
                                // Integer.valueOf runs before setSelectedZones, so a zone such as
                                // "abc" throws first and leaves both the zone type and the zones
                                // unset.
                                geofencingPresenter.setZoneType(Integer.valueOf(mPresenter.getEditAlertData().getItem().getZone()));
                                geofencingPresenter.setSelectedZones((ArrayList) mPresenter.getEditAlertData().getItem().getZones());
                            } catch(NumberFormatException e) {
                                Log.e(TAG, "onLoadingFinished: NumberFormatException", e);
                                onError(R.string.errorHappened);
                            }
                        }


                    } else {
                        Log.e(TAG, "onLoadingFinished: devicesPresenter == null || mPresenter.getEditAlertData() == null ||\n" +
                                "                        mPresenter.getEditAlertData().getItem() == null");
                        onError(R.string.errorHappened);
                    }
                }

                mGeofencingFragment.updateUi();
            }

            if(mSchedulesFragment != null) {
                // Schedule list first, then the stored scheduling state when editing.
                mSchedulesFragment.setData(mPresenter.getSchedules());

                if(mPresenter.getAlertId() != -1) {
                    SchedulesContract.Presenter schedulesPresenter = mSchedulesFragment.getPresenter();

                    if(schedulesPresenter != null && mPresenter.getEditAlertData() != null &&
                            mPresenter.getEditAlertData().getItem() != null) {

                        // The stored schedule is compared as a boxed Integer. -1 skips everything,
                        // 1 turns scheduling on and then selects the stored schedules, and any
                        // other value (for example 0) selects the schedules without turning
                        // scheduling on.
                        if(!mPresenter.getEditAlertData().getItem().getSchedule().equals(-1)) {

                            if(mPresenter.getEditAlertData().getItem().getSchedule().equals(1)) {
                                schedulesPresenter.enableScheduling();
                            }

                            schedulesPresenter.setSelectedSchedules(mPresenter.getEditAlertData().getItem().getSchedules());
                        }


                    } else {
                        Log.e(TAG, "onLoadingFinished: devicesPresenter == null || mPresenter.getEditAlertData() == null ||\n" +
                                "                        mPresenter.getEditAlertData().getItem() == null");
                        onError(R.string.errorHappened);
                    }
                }

                mSchedulesFragment.updateUi();
            }

            if (mNotificationsFragment != null) {
                // Notification options first, then the alert's stored notifications when editing.
                mNotificationsFragment.setData(mPresenter.getNofitications());

                if (mPresenter.getAlertId() != -1) {
                    NotificationsContract.Presenter notificationsPresenter = mNotificationsFragment.getPresenter();

                    if (notificationsPresenter != null && mPresenter.getEditAlertData() != null &&
                            mPresenter.getEditAlertData().getItem() != null) {

                        // A null notifications list leaves the page's own defaults in place.
                        if (mPresenter.getEditAlertData().getItem().getNotifications() != null) {
                            notificationsPresenter.setNotifications(mPresenter.getEditAlertData().getItem().getNotifications());
                        }
                    } else {
                        Log.e(TAG, "onLoadingFinished: devicesPresenter == null || mPresenter.getEditAlertData() == null ||\n" +
                                "                        mPresenter.getEditAlertData().getItem() == null");
                        onError(R.string.errorHappened);
                    }
                }

                mNotificationsFragment.updateUi();
            }
            // The command page gets no list and no updateUi call here. It receives the command
            // info in both create and edit mode, whenever the presenter has some.
            if (mCommandFragment != null &&
                    mPresenter != null &&
                    mPresenter.getCommandInfo() != null) {
                mCommandFragment
                        .getPresenter()
                        .setEditCommands(mPresenter.getCommandInfo());
            }
        }
    }

    /**
     * Reads straight from the devices page presenter, so the devices page must already be built.
     */
    @Override
    public ArrayList<Integer> getSelectedDeviceIds() {
        return mDevicesFragment.getPresenter().getSelectedDeviceIds();
    }

    /**
     * The five null checks cover every page except commands, yet the command page presenter is
     * read in every request below.
     */
    @Override
    public void onSaveAlertClicked() {
        if (mDevicesFragment != null &&
                mTypeFragment != null &&
                mGeofencingFragment != null &&
                mSchedulesFragment != null &&
                mNotificationsFragment != null) {

            // "custom" and "multiselect" attributes send attribute name and values; "integer" ones
            // send the single value. Other attribute types do nothing on click.
            switch (mTypeFragment.getPresenter().getSelectedAttributeType()) {
                // The edit and create calls take the same arguments, except that editAlert gets
                // the alert id first.
                case "custom": case "multiselect":
                    if (mPresenter.getAlertId() != -1) {
                        // Zone selection and geofences are sent only when at least one geofence is
                        // picked, otherwise both are null. The scheduling flag is sent as true or
                        // null, never false, and a null command type becomes an empty string.
                        mPresenter.editAlert(mPresenter.getAlertId(),
                                mDevicesFragment.getPresenter().getName(),
                                mTypeFragment.getPresenter().getSelectedTypeName(),
                                mTypeFragment.getPresenter().getSelectedAttributeName(),
                                mTypeFragment.getPresenter().getSelectedAttributeValues(),
                                mDevicesFragment.getPresenter().getSelectedDeviceIds(),
                                mGeofencingFragment.getSelectedGeofences().size() > 0 ?
                                        mGeofencingFragment.getZoneInOutSelection() : null,
                                mGeofencingFragment.getSelectedGeofences().size() > 0 ?
                                        mGeofencingFragment.getSelectedGeofences() : null,
                                mSchedulesFragment.isSchedulingEnabled() ? mSchedulesFragment.isSchedulingEnabled() : null,
                                mSchedulesFragment.isSchedulingEnabled() ? mSchedulesFragment.getSelectedSchedules() : null,
                                mNotificationsFragment.getSelectedNotifications(),
                                mCommandFragment.getPresenter().getActive(),
                                mCommandFragment.getPresenter().getSelectedCommand().getType() != null ?
                                        mCommandFragment.getPresenter().getSelectedCommand().getType() : "",
                                mCommandFragment.getPresenter().getSelectedCommand().getStringParameters());
                    } else {
                        mPresenter.saveAlert(mDevicesFragment.getPresenter().getName(),
                                mTypeFragment.getPresenter().getSelectedTypeName(),
                                mTypeFragment.getPresenter().getSelectedAttributeName(),
                                mTypeFragment.getPresenter().getSelectedAttributeValues(),
                                mDevicesFragment.getPresenter().getSelectedDeviceIds(),
                                mGeofencingFragment.getSelectedGeofences().size() > 0 ?
                                        mGeofencingFragment.getZoneInOutSelection() : null,
                                mGeofencingFragment.getSelectedGeofences().size() > 0 ?
                                        mGeofencingFragment.getSelectedGeofences() : null,
                                mSchedulesFragment.isSchedulingEnabled() ? mSchedulesFragment.isSchedulingEnabled() : null,
                                mSchedulesFragment.isSchedulingEnabled() ? mSchedulesFragment.getSelectedSchedules() : null,
                                mNotificationsFragment.getSelectedNotifications(),
                                mCommandFragment.getPresenter().getActive(),
                                mCommandFragment.getPresenter().getSelectedCommand().getType() != null ?
                                        mCommandFragment.getPresenter().getSelectedCommand().getType() : "",
                                mCommandFragment.getPresenter().getSelectedCommand().getStringParameters());
                    }
                    break;

                // The inner switch acts only on "integer"; any other attribute type reaches no
                // case, and nothing is sent.
                default:
                    switch (mTypeFragment.getPresenter().getSelectedAttributeType()) {
                        case "integer":
                            // Unlike the branch above, this one sends a single attribute value and
                            // no attribute name. It also decides about geofences from the zone
                            // selection: a selection of 0 sends null for both, even when geofences
                            // are picked.
                            if (mPresenter.getAlertId() != -1) {
                                mPresenter.editAlert(mPresenter.getAlertId(),
                                        mDevicesFragment.getPresenter().getName(),
                                        mTypeFragment.getPresenter().getSelectedTypeName(),
                                        mTypeFragment.getPresenter().getSelectedAttributeValue(),
                                        mDevicesFragment.getPresenter().getSelectedDeviceIds(),
                                        mGeofencingFragment.getZoneInOutSelection() != 0 ? mGeofencingFragment.getZoneInOutSelection() : null,
                                        mGeofencingFragment.getZoneInOutSelection() != 0 ? mGeofencingFragment.getSelectedGeofences() : null,
                                        mSchedulesFragment.isSchedulingEnabled() ? mSchedulesFragment.isSchedulingEnabled() : null,
                                        mSchedulesFragment.isSchedulingEnabled() ? mSchedulesFragment.getSelectedSchedules() : null,
                                        mNotificationsFragment.getSelectedNotifications(),
                                        mCommandFragment.getPresenter().getActive(),
                                        mCommandFragment.getPresenter().getSelectedCommand().getType() != null ?
                                            mCommandFragment.getPresenter().getSelectedCommand().getType() : "",
                                        mCommandFragment.getPresenter().getSelectedCommand().getStringParameters());
                            } else {
                                mPresenter.saveAlert(mDevicesFragment.getPresenter().getName(),
                                        mTypeFragment.getPresenter().getSelectedTypeName(),
                                        mTypeFragment.getPresenter().getSelectedAttributeValue(),
                                        mDevicesFragment.getPresenter().getSelectedDeviceIds(),
                                        mGeofencingFragment.getZoneInOutSelection() != 0 ? mGeofencingFragment.getZoneInOutSelection() : null,
                                        mGeofencingFragment.getZoneInOutSelection() != 0 ? mGeofencingFragment.getSelectedGeofences() : null,
                                        mSchedulesFragment.isSchedulingEnabled() ? mSchedulesFragment.isSchedulingEnabled() : null,
                                        mSchedulesFragment.isSchedulingEnabled() ? mSchedulesFragment.getSelectedSchedules() : null,
                                        mNotificationsFragment.getSelectedNotifications(),
                                        mCommandFragment.getPresenter().getActive(),
                                        mCommandFragment.getPresenter().getSelectedCommand().getType() != null ?
                                                mCommandFragment.getPresenter().getSelectedCommand().getType() : "",
                                        mCommandFragment.getPresenter().getSelectedCommand().getStringParameters());
                            }
                            break;
                    }
                    break;
            }
        } else {
            // If any of the five checked pages is missing, nothing is sent and only the generic
            // error snackbar appears.
            Log.e(TAG, "onSaveAlertClicked: fragment == null");
            onError(R.string.errorHappened);
        }
    }

    /**
     * Ends the screen through onBackPressed, so it goes through the same back handling as the back
     * image.
     */
    @Override
    public void finishActivity() {
        onBackPressed();
    }

    @Override
    public void showSnackBar(String message) {
        // An empty message is replaced with the generic error text. A null message is not
        // accepted, because equals is called on it.
        if(message.equals("")) {
            message = getString(R.string.errorHappened);
        }
        // The snackbar is anchored to the bottom button container.
        Snackbar.make(llBottomButtonContainer, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * An inner, non-static adapter, so it writes the activity's fragment fields and reads
     * mPresenter. For each position it builds one page fragment and pairs it with a new presenter.
     */
    public class TabsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Titles are loaded when the adapter is constructed. The array needs at least NUM_ITEMS
         * entries, or getPageTitle throws for the later positions.
         */
        List<String> tabNames = Arrays.asList(getResources().getStringArray(R.array.tabs_names));
        /**
         * The adapter holds the page presenters; each one is replaced every time getItem builds
         * its page.
         */
        private CommandPresenter mCommandPresenter = null;
        private DevicesPresenter mDevicesPresenter = null;
        /**
         * Kept so getItem can look up fragments the manager already holds under the pager's tag.
         */
        private FragmentManager fragmentManager;
        private GeofencingPresenter mGeofencingPresenter = null;
        private NotificationsPresenter mNotificationsPresenter = null;
        private SchedulesPresenter mSchedulesPresenter = null;
        private TypesPresenter mTypesPresenter = null;


        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            // The tag matches the one FragmentPagerAdapter gives fragments it adds, but only when
            // the pager's view id is this container id. When a fragment is found, it is returned
            // as is: no presenter is created and the activity's fragment fields are left
            // unchanged.
            Fragment fragment = fragmentManager.findFragmentByTag(makeFragmentName(R.id.scrollableViewPager_container, position));

            if(fragment != null) {
                return fragment;
            }

            switch (position) {
                case 0:
                    // An existing fragment instance is reused. A new one starts with whatever
                    // devices the presenter holds at that moment, and onLoadingFinished sets the
                    // list again later.
                    if (mDevicesFragment == null) {
                        mDevicesFragment = DevicesFragment.newInstance(mPresenter.getDevices());
                    }

                    // A new presenter is made on every call that reaches this case, even when the
                    // fragment instance is reused.
                    mDevicesPresenter = new DevicesPresenter(AlertsNavigationActivity.this, mDevicesFragment);
                    return mDevicesFragment;

                case 1:
                    if (mTypeFragment == null) {
                        mTypeFragment = TypesFragment.newInstance(mPresenter.getTypes());
                    }

                    mTypesPresenter = new TypesPresenter(AlertsNavigationActivity.this, mTypeFragment);
                    return mTypeFragment;

                case 2:
                    if (mGeofencingFragment == null) {
                        mGeofencingFragment = new GeofencingFragment();
                    }

                    mGeofencingPresenter = new GeofencingPresenter(AlertsNavigationActivity.this, mGeofencingFragment);
                    return mGeofencingFragment;

                case 3:
                    if (mSchedulesFragment == null) {
                        mSchedulesFragment = new SchedulesFragment();
                    }

                    mSchedulesPresenter = new SchedulesPresenter(AlertsNavigationActivity.this, mSchedulesFragment);
                    return mSchedulesFragment;

                case 4:
                    if (mNotificationsFragment == null) {
                        mNotificationsFragment = new NotificationsFragment();
                    }

                    mNotificationsPresenter = new NotificationsPresenter(AlertsNavigationActivity.this, mNotificationsFragment);
                    return mNotificationsFragment;

                case 5:
                    if (mCommandFragment == null) {
                        mCommandFragment = new CommandFragment();
                    }

                    mCommandPresenter = new CommandPresenter(AlertsNavigationActivity.this, mCommandFragment);
                    return mCommandFragment;

                // Unreachable while getCount returns NUM_ITEMS with its current value of six,
                // because positions then run only from 0 to 5.
                default:
                    return null;
            }
        }

        /**
         * Builds the tag in the same form the base adapter uses, with the position as the item id
         * because getItemId is not overridden. Example: for position 2 the tag is
         * "android:switcher:" plus the container id plus ":2".
         */
        private String makeFragmentName(int viewId, long id) {
            return "android:switcher:" + viewId + ":" + id;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Title for each tab by position, taken from the resource array loaded when the
            // adapter was built.
            return tabNames.get(position);
        }
    }
}
