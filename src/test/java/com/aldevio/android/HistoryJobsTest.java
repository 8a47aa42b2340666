/*
 * Robolectric tests that drive the history jobs against the server returned by StandIn.server():
 * the history panel (HistoryFragment hosted in a bare AppCompatActivity), the full-screen chart,
 * and the search and detail screens. openPanel builds the panel for device 1, and tap and answered
 * then click and wait until loading_layout is hidden, so every chart assertion sees a finished
 * answer. pick drives the date dialog and then the time dialog that a from/to field opens. All
 * expected dates come from day(), relative to the current clock, and the main looper is idled
 * explicitly so posted UI work runs before each assertion.
 */
package com.aldevio.android;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldevio.android.fragments.HistoryFragment;
import com.aldevio.android.history.details.HistoryDetail;
import com.aldevio.android.history.search.GetDeviceIntractorImpl;
import com.aldevio.android.history.search.HistorySearch;
import com.aldevio.android.history.search.HistorySearchPresenter;
import com.aldevio.android.models.Device;
import com.aldevio.android.models.HistoryItemCoord;
import com.aldevio.android.utils.MainApplication;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.google.gson.JsonArray;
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
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// History jobs (panel, graph, search and detail), through the server stand-in at server_url.
// Native graphics: the map (the dashboard's host) sizes its geofence labels by measured text.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryJobsTest {
    /**
     * Set only by openPanel; tap, answered, chart and assertRange all read views from it, so they
     * assume openPanel has already run in the same test.
     */
    private AppCompatActivity host;

    @Before
    public void setUp() throws Exception {
        // Each test obtains the server first; several tests then edit its JSON through state() to
        // shape the answers they get.
        StandIn.server();
    }

    private static void idle() {
        // Runs every task already due on the main looper without advancing its clock, so delayed
        // tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String day(int offset, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, offset);
        // Locale.US keeps the digits and separators in the same form as the labels the screens
        // print, whatever the default locale; Calendar.add rolls over month and year ends.
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }

    /** The history tab as MapActivity adds it to its sliding bar, for device 1 (today loaded). */
    private void openPanel() {
        StandIn.signIn();
        // Set before the fragment is added, so the value is in place when the fragment starts.
        MainApplication.get().getPrefManager().setSelectedDeviceID(1);
        // setup() takes the activity through create, start and resume, so the fragment transaction
        // can be committed straight away.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HistoryFragment()).commit();
        // commit() is asynchronous; idling runs the transaction so the fragment's views,
        // loading_layout among them, exist before answered() looks them up.
        idle();
        answered();
    }

    private void tap(int id) {
        host.findViewById(id).performClick();
        answered();
    }

    private void answered() {
        // Polls until the loading overlay is no longer visible, then idles to deliver the UI
        // updates posted with the answer; if the overlay never showed, the first poll already
        // passes.
        StandIn.waitFor(() -> host.findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE);
        idle();
    }

    private LineData chart() {
        // Returns whatever data the chart currently holds; the callers assume a load has finished.
        return ((LineChart) host.findViewById(R.id.chart)).getData();
    }

    /** The chart's x labels span from (MM-dd, first hour) to the last label's day. */
    private void assertRange(String from, String firstHour, String to) {
        List<String> labels = chart().getXVals();
        // The first label is passed as the failure message, so a wrong start shows the label
        // actually drawn.
        assertTrue(labels.get(0), labels.get(0).startsWith(from + " " + firstHour));
        assertTrue(labels.get(labels.size() - 1).startsWith(to + " "));
        // One entry per x label: the data set has no gaps against the label axis.
        assertEquals(labels.size(), chart().getDataSets().get(0).getEntryCount());
    }

    /** Picks day/time in the picker's date dialog, then its time dialog. */
    private static void pick(int dayOffset, int hour, int minute) {
        // Lets the click that opened the date dialog finish, since getLatestDialog returns only
        // the newest dialog.
        idle();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, dayOffset);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, and updateDate takes the month in the same form, so it is
        // passed through unchanged.
        date.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the date opens the time dialog; idling shows it before it is fetched as the
        // latest dialog.
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void historyPanelRequestsEachRangeAndShowsGraphAndLog() {
        openPanel();
        assertEquals(View.VISIBLE, host.findViewById(R.id.content_layout).getVisibility());
        assertRange(day(0, "MM-dd"), "00:", day(0, "MM-dd"));
        tap(R.id.yesterday_label);
        assertRange(day(-1, "MM-dd"), "00:", day(-1, "MM-dd"));
        // The tolerance of 1 accepts 23 to 25 hourly labels for yesterday.
        assertEquals(24, chart().getXVals().size(), 1);
        tap(R.id.month_label);
        assertRange(day(-30, "MM-dd"), "00:", day(0, "MM-dd"));

        // custom range: yesterday 10:00 - 12:59 (3 points), then tomorrow (none), then a week
        host.findViewById(R.id.interval_label).performClick();
        assertEquals(View.VISIBLE, host.findViewById(R.id.from_to_layout).getVisibility());
        host.findViewById(R.id.from_date_text).performClick();
        pick(-1, 10, 0);
        host.findViewById(R.id.to_date_text).performClick();
        pick(-1, 12, 59);
        // The to field shows the picked value as yyyy-MM-dd HH:mm.
        assertEquals(day(-1, "yyyy-MM-dd") + " 12:59", ((TextView) host.findViewById(R.id.to_date_text)).getText().toString());
        tap(R.id.start_search);
        assertRange(day(-1, "MM-dd"), "10:", day(-1, "MM-dd"));
        // 10:00 to 12:59 covers hours 10, 11 and 12, hence 3 labels and points.
        assertEquals(3, chart().getXVals().size());

        host.findViewById(R.id.from_date_text).performClick();
        // A range tomorrow has no points, so the no-data layout replaces the chart.
        pick(1, 10, 0);
        host.findViewById(R.id.to_date_text).performClick();
        pick(1, 12, 59);
        tap(R.id.start_search);
        assertEquals(View.VISIBLE, host.findViewById(R.id.no_data_layout).getVisibility());

        tap(R.id.week_label);
        assertEquals(View.GONE, host.findViewById(R.id.no_data_layout).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.from_to_layout).getVisibility());
        // The chosen range label is marked with the primary colour as its background.
        assertEquals(host.getResources().getColor(R.color.primary),
                ((ColorDrawable) host.findViewById(R.id.week_label).getBackground()).getColor());
        assertRange(day(-7, "MM-dd"), "00:", day(0, "MM-dd"));
    }

    @Test
    public void graphSensorChoiceFullScreenChartAndPointDialog() {
        openPanel();
        tap(R.id.yesterday_label);
        // Speed, Altitude, then the device's Battery sensor
        Spinner spinner = host.findViewById(R.id.dataSpinner);
        // Speed, Altitude and one device sensor; Speed is the default series.
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("Speed", chart().getDataSets().get(0).getLabel());
        spinner.setSelection(1);
        // The selection listener runs through the looper, so idling is needed before the chart
        // reflects altitude.
        idle();
        LineData altitude = chart();
        assertEquals(host.getString(R.string.altitude), altitude.getDataSets().get(0).getLabel());

        host.findViewById(R.id.chart).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ViewHistoryChartActivity.class.getName(), intent.getComponent().getClassName());
        // The full-screen activity is built from the captured intent to prove that the chart data
        // travels with it.
        ViewHistoryChartActivity full = Robolectric.buildActivity(ViewHistoryChartActivity.class, intent).setup().get();
        LineData shown = full.chart.getData();
        assertEquals(altitude.getXVals(), shown.getXVals());
        assertEquals(altitude.getDataSets().get(0).getEntryCount(), shown.getDataSets().get(0).getEntryCount());
        // Index 5 needs at least six points, which yesterday's hourly series provides.
        assertEquals(altitude.getDataSets().get(0).getEntryForIndex(5).getVal(),
                shown.getDataSets().get(0).getEntryForIndex(5).getVal(), 0f);

        // data log: collapse the graph, open the log, tap its third row
        ExpandableListView stats = host.findViewById(R.id.stats_list);
        // Clicking group 0 collapses the graph and group 1 expands the log, as the comment above
        // says.
        stats.performItemClick(null, 0, 0);
        idle();
        stats.performItemClick(null, 1, 0);
        idle();
        RecyclerView log = host.findViewById(R.id.item_list);
        assertEquals(altitude.getXVals().size(), log.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // row 2 must be on screen.
        View row = log.findViewHolderForAdapterPosition(2).itemView;
        row.performClick();
        idle();
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("item");
        HistoryItemCoord point = (HistoryItemCoord) dialog.getArguments().getSerializable("data");
        String rowTime = ((TextView) row.findViewById(R.id.row_time)).getText().toString();
        // The log rows follow the chart order: row 2 carries chart label 2, and the dialog shows
        // the same time and that entry's altitude.
        assertTrue(rowTime.endsWith(altitude.getXVals().get(2)));
        assertEquals(rowTime, ((TextView) dialog.getView().findViewById(R.id.item_time)).getText().toString());
        assertEquals(altitude.getDataSets().get(0).getEntryForIndex(2).getVal(), point.altitude, 0f);
    }

    @Test
    public void historySearchFromDashboardOpensDetailForDeviceAndRange() {
        StandIn.signIn();
        // Granted before MapActivity is built, so the map opens without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class).setup();
        ((GridView) map.get().findViewById(R.id.s_gridview)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(map.get()).getNextStartedActivity();
        // The map is paused and stopped so that the search screen becomes the resumed activity.
        map.pause().stop();
        assertEquals(HistorySearch.class.getName(), intent.getComponent().getClassName());
        HistorySearch search = Robolectric.buildActivity(HistorySearch.class, intent).setup().get();

        Spinner devices = search.findViewById(R.id.deviceSpinner);
        // The spinner gets an adapter only once the device list has been answered.
        StandIn.waitFor(() -> devices.getAdapter() != null);
        assertEquals(6, devices.getAdapter().getCount());
        TextView from = search.findViewById(R.id.text_date_from);
        // The from field defaults to today at midnight.
        assertEquals(day(0, "yyyy-MM-dd") + " 00:00", from.getText().toString());
        from.performClick();
        pick(-1, 10, 0);
        search.findViewById(R.id.text_date_to).performClick();
        pick(-1, 12, 59);
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            // The device is chosen by id 3 rather than by position, so the test does not depend on
            // the list order.
            if (((Device) devices.getAdapter().getItem(i)).id == 3) devices.setSelection(i);
        }
        search.findViewById(R.id.button_start_search).performClick();

        intent = shadowOf(search).getNextStartedActivity();
        assertEquals(HistoryDetail.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("DEVICE_ID", 0));
        assertEquals(day(-1, "yyyy-MM-dd"), intent.getStringExtra("FROM_DATE"));
        assertEquals("10:00", intent.getStringExtra("FROM_TIME"));
        assertEquals("12:59", intent.getStringExtra("TO_TIME"));
        HistoryDetail detail = Robolectric.buildActivity(HistoryDetail.class, intent).setup().get();
        // detail_progress becomes GONE once the detail screen has its data; idle() then delivers
        // the list updates.
        StandIn.waitFor(() -> detail.findViewById(R.id.detail_progress).getVisibility() == View.GONE);
        idle();
        assertEquals("Car 01", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
        RecyclerView list = detail.findViewById(R.id.detail_list);
        // Three rows, one for each hour from 10 to 12.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.row_values)).getText().toString().startsWith("Speed: "));
    }

    @Test
    public void historySearchWithAllValuesEmptyShowsMessage() {
        // not signed in: the device list is refused, so no device and no dates are filled in
        HistorySearch search = Robolectric.buildActivity(HistorySearch.class).setup().get();
        idle();
        search.findViewById(R.id.button_start_search).performClick();
        assertEquals(search.getString(R.string.errorHappened), ShadowToast.getTextOfLatestToast());
        // The error toast is the only result; no screen is started.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void historySearchWithoutToDateDeviceOrViewShowsMessage() throws Exception {
        StandIn.signIn();
        HistorySearch search = Robolectric.buildActivity(HistorySearch.class).setup().get();
        StandIn.waitFor(() -> ((Spinner) search.findViewById(R.id.deviceSpinner)).getAdapter() != null);
        ((TextView) search.findViewById(R.id.text_date_to)).setText("");
        search.findViewById(R.id.button_start_search).performClick();
        assertEquals(search.getString(R.string.errorHappened), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        // the device list arrives after the presenter has lost its view
        HistorySearchPresenter late = new HistorySearchPresenter(search, search, new GetDeviceIntractorImpl(search));
        late.getDeviceList();
        // Cleared right after the request is sent, before its answer is handled, so the answer
        // finds no view.
        late.mainView = null;
        // Resets toasts so the assertion below sees only the toast raised on this path.
        ShadowToast.reset();
        StandIn.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        assertEquals(MapActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertEquals(search.getString(R.string.errorHappened), ShadowToast.getTextOfLatestToast());

        // an account without devices: the spinner has nothing selected
        StandIn.server().state().add("device_groups", new JsonArray());
        HistorySearch empty = Robolectric.buildActivity(HistorySearch.class).setup().get();
        StandIn.waitFor(() -> ((Spinner) empty.findViewById(R.id.deviceSpinner)).getAdapter() != null);
        ShadowToast.reset();
        empty.findViewById(R.id.button_start_search).performClick();
        assertEquals(search.getString(R.string.errorHappened), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());
    }
}
