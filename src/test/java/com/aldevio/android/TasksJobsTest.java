package com.aldevio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.util.Pair;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevio.android.Tasks.PlacePickerActivity;
import com.aldevio.android.Tasks.TasksActivity;
import com.aldevio.android.Tasks.addTask.AddTaskActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velmenex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Task jobs (Tools -> Tasks), through the server stand-in at server_url
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TasksJobsTest.StreetGeocoder.class)
public class TasksJobsTest {

    /** The host's geocoder: answers every position with one street named after it. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Replaces Geocoder.getFromLocation for every test in this class and ignores maxResults.
         * For example, 54.69, 25.28 gives the single line "54.69 25.28 Street".
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, String.format(Locale.US, "%.2f %.2f Street", lat, lng));
            return Collections.singletonList(address);
        }
    }

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // server() must run before signIn: it resets the seed and clears DataSaver's single
        // instance, so the key is saved into this test's fresh preferences.
        server = StandIn.server();
        StandIn.signIn();
    }

    private static void idle() {
        // Advances the main looper's clock by 500 ms and runs what falls due in that time. This
        // serves the dialog steps, which have no condition that waitFor could check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private TasksActivity openTasks() {
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        ListView list = tools.findViewById(R.id.listview);
        // Tasks is expected to be the last entry. Asserting the title of its Pair first makes a
        // reordered list fail here instead of opening some other screen.
        int last = list.getAdapter().getCount() - 1;
        assertEquals(tools.getString(R.string.tasks), ((Pair<?, ?>) list.getAdapter().getItem(last)).first);
        list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
        // Clicking only records the intent. The activity is built from that intent, so any extras
        // the tools screen put on it are kept.
        Intent started = shadowOf(tools).getNextStartedActivity();
        return Robolectric.buildActivity(TasksActivity.class, started).setup().get();
    }

    /** Title and invoice number of a row, bound by the list's own adapter. */
    @SuppressWarnings("unchecked")
    private static String row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // View type 0 assumes a single kind of row. The holder is created and bound outside the
        // RecyclerView, so the text can be read without any layout pass.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.tvTitleSelf)).getText() + " "
                + ((TextView) holder.itemView.findViewById(R.id.tvInvoiceNumberSelf)).getText();
    }

    private static int count(RecyclerView list) {
        // Counts the adapter's items, not the laid-out children, so the count holds even though
        // the list is never measured.
        return list.getAdapter().getItemCount();
    }

    private static void scrollToEnd(TasksActivity activity) throws Exception {
        NestedScrollView scroll = activity.findViewById(R.id.nsvContainer);
        // The offset is far past the content, and NestedScrollView clamps it to the bottom, which
        // is where the list asks for its next page.
        scroll.scrollTo(0, Integer.MAX_VALUE / 2);
        // the scroll listeners hear of it when a frame is drawn, which Robolectric leaves out
        Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        // dispatchOnScrollChanged is not public API, hence the reflection.
        dispatch.setAccessible(true);
        dispatch.invoke(scroll.getViewTreeObserver());
    }

    @Test
    public void taskListLoadsNextPageAtTheEndAndFiltersByInvoiceNumber() throws Exception {
        TasksActivity activity = openTasks();
        RecyclerView list = activity.findViewById(R.id.rvTasks);
        // The first page has 5 rows, newest invoice first. Scrolling adds 2 more, giving 7, and
        // the last of them is INV-1001.
        StandIn.waitFor(() -> count(list) == 5);
        assertEquals(View.GONE, activity.findViewById(R.id.pbLoader).getVisibility());
        assertEquals("Paint cans INV-1007", row(list, 0));

        scrollToEnd(activity);
        StandIn.waitFor(() -> count(list) == 7);
        assertEquals("Office chairs INV-1001", row(list, 6));

        // Applying the filter replaces the rows instead of appending to them: the count falls from
        // 7 to the single match.
        activity.findViewById(R.id.fabFilter).performClick();
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) filter.findViewById(R.id.etFilterInvoiceNumber)).setText("INV-1003");
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> count(list) == 1);
        assertEquals("Medical supplies INV-1003", row(list, 0));
    }

    @Test
    public void taskCallsRefusedByTheServerShowAnError() throws Exception {
        TasksActivity activity = openTasks();
        RecyclerView list = activity.findViewById(R.id.rvTasks);
        StandIn.waitFor(() -> count(list) == 5);
        String error = activity.getString(R.string.errorHappened);
        JsonObject account = server.state().getAsJsonObject("account");

        // an expired key: the next page is refused with a message; with a good key again it loads
        account.addProperty("api_hash", "expired");
        scrollToEnd(activity);
        // The toast count covers the whole test: 1 after the refused page, 2 after the refused
        // filter, and 4 after the add screen's two lists.
        StandIn.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        account.addProperty("api_hash", StandIn.KEY);
        scrollToEnd(activity);
        // Retrying the same scroll reaches 7, so the page that was refused is requested again
        // rather than skipped.
        StandIn.waitFor(() -> count(list) == 7);

        account.addProperty("api_hash", "expired");
        activity.findViewById(R.id.fabFilter).performClick();
        // The filter dialog is accepted with nothing typed in; it still makes a call, which is
        // refused.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> ShadowToast.shownToastCount() == 2);

        // the add screen's device and priority lists are refused too, each with a message
        activity.findViewById(R.id.fabAdd).performClick();
        Intent addIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(AddTaskActivity.class, addIntent).setup();
        // Two more toasts, one for the devices call and one for the priorities call, bring the
        // total from 2 to 4.
        StandIn.waitFor(() -> ShadowToast.shownToastCount() == 4);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }

    private static void pickItem(View card, int index) {
        card.performClick();
        // Picks a row of the list dialog by index. On the priority card, index 2 shows "High" and
        // is stored as priority "3".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    /** Takes the date and then the time the pickers offer (now). */
    private static void pickTime(View card) {
        card.performClick();
        // The first press accepts the date, which opens the time dialog. idle() lets that dialog
        // appear before the second press accepts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the place picker from the card, moves its map there and takes the address shown. */
    private static String pickPlace(AddTaskActivity add, int card, double lat, double lng) {
        add.findViewById(card).performClick();
        ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, request.intent).setup().get();
        ((SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(map -> map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15)));
        idle();
        String shown = ((TextView) picker.findViewById(R.id.addressTv)).getText().toString();
        assertEquals(String.format(Locale.US, "%.2f %.2f Street", lat, lng), shown);
        picker.findViewById(R.id.done).performClick();
        assertTrue(picker.isFinishing());
        // The picker is a separately built activity, so its result is handed to the add screen by
        // hand through receiveResult.
        shadowOf(add).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return shown;
    }

    @Test
    public void addTaskRefusedThenSavedAndShownOnTheList() {
        TasksActivity tasks = openTasks();
        RecyclerView list = tasks.findViewById(R.id.rvTasks);
        StandIn.waitFor(() -> count(list) == 5);
        tasks.findViewById(R.id.fabAdd).performClick();
        Intent addIntent = shadowOf(tasks).getNextStartedActivityForResult().intent;
        AddTaskActivity add = Robolectric.buildActivity(AddTaskActivity.class, addIntent).setup().get();
        // Both lists must have arrived before pickItem can open their dialogs with entries in
        // them.
        StandIn.waitFor(() -> add.getViewModel().observeDevicesList().getValue() != null
                && add.getViewModel().observeTaskPriorities().getValue() != null);

        // nothing filled in: the server refuses, its message shows and the save button comes back
        View save = add.findViewById(R.id.fabSave);
        save.performClick();
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(add.getString(R.string.errorHappened), ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals(View.VISIBLE, save.getVisibility());
        assertFalse(add.isFinishing());

        pickItem(add.findViewById(R.id.cvBtnDevices), 0);
        pickItem(add.findViewById(R.id.cvBtnTaskPriority), 2);
        assertEquals("High", ((TextView) add.findViewById(R.id.tvSelectedTaskPriorityValue)).getText().toString());
        ((EditText) add.findViewById(R.id.etTaskTitle)).setText("Road salt");
        ((EditText) add.findViewById(R.id.etTaskInvoiceNumber)).setText("INV-2001");
        ((EditText) add.findViewById(R.id.etTaskComment)).setText("Ten sacks");
        // Every one of the four time cards goes through a date step and then a time step.
        for (int card : new int[]{R.id.cvBtnTaskPickFromTime, R.id.cvBtnTaskPickToTime,
                R.id.cvBtnTaskDeliverFromTime, R.id.cvBtnTaskDeliverToTime}) {
            pickTime(add.findViewById(card));
        }
        assertFalse(((TextView) add.findViewById(R.id.tvDeliverToTimeValue)).getText().toString().isEmpty());
        // Pickup is stored as the address text "54.69 25.28 Street". For delivery, 54.90 comes
        // back from the server as "54.9".
        String pickup = pickPlace(add, R.id.cvBtnTaskPickupAddress, 54.69, 25.28);
        String delivery = pickPlace(add, R.id.cvBtnTaskDeliveryAddress, 54.90, 23.90);
        assertEquals(delivery, ((TextView) add.findViewById(R.id.tvSelectedDeliveryAddressValue)).getText().toString());

        save.performClick();
        StandIn.waitFor(add::isFinishing);
        // Passing the result back is expected to make the task list reload. Its first page still
        // has 5 rows, with the new task at the top.
        shadowOf(tasks).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        StandIn.waitFor(() -> count(list) == 5 && row(list, 0).equals("Road salt INV-2001"));

        JsonArray stored = server.state().getAsJsonArray("tasks");
        JsonObject task = stored.get(stored.size() - 1).getAsJsonObject();
        // The stored device_id must match the id of the first device in the list, which is the
        // device picked at index 0.
        assertEquals(String.valueOf(add.getViewModel().observeDevicesList().getValue().get(0).device_data.id),
                task.get("device_id").getAsString());
        assertEquals("3", task.get("priority").getAsString());
        assertEquals(pickup, task.get("pickup_address").getAsString());
        assertEquals("54.9", task.get("delivery_address_lat").getAsString());
    }
}
