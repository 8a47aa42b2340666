/*
 * Shows the events of a chosen period and hands a tapped event back to the caller. Clicking one of
 * the five labels recolors all of them, so only that label is highlighted, and calls selectPeriod.
 * selectPeriod turns the label into a from/to pair of dates and calls load. load formats both
 * dates with FORMAT, fetches the events, and uses show to switch among the loading, content and
 * no-data views. The custom interval keeps its ends in mFrom and mTo; the date picker changes them
 * and reselects the interval, so the list reloads at once. onCreate ends by clicking today, so the
 * first load is today's events.
 */
package com.aldevio.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.aldevio.android.adapters.AwesomeAdapter;
import com.aldevio.android.api.API;
import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.models.Event;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.EventsUtils;
import com.aldevio.android.utils.LanguageHelper;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.google.gson.Gson;
import com.velmenex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The account's events of today, yesterday, the last 7 or 30 days or a chosen interval. A tapped
 * event goes back to the map (as JSON in MapActivity.EXTRA_EVENT), which shows it.
 */
public class EventsActivity extends BaseActivity {
    /**
     * One formatter is shared by every request and date label; HH gives 24-hour times, and
     * Locale.US keeps the digits and the format fixed whatever the device language is.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    TextView todayLabel;
    TextView yesterdyaLabel;
    TextView weekLabel;
    TextView monthLabel;
    TextView intervalLabel;
    FrameLayout fromToLayout;
    View back;
    ListView list;
    View clearAllEvents;
    View content_layout;
    View loading_layout;
    View nodata_layout;
    LinearLayout linearLayoutInterval;

    private AwesomeAdapter<Event> mAdapter;
    /**
     * These are the ends of the custom interval. They start at yesterday's midnight and tomorrow's
     * midnight, so until the user picks dates the interval covers yesterday and today.
     */
    private Date mFrom;
    private Date mTo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        ButterKnife.bind(this);

        mAdapter = new AwesomeAdapter<Event>(this) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_event, parent, false);
                }
                Event event = getItem(position);
                ((TextView) convertView.findViewById(R.id.textView_device_name)).setText(event.device_name);
                ((TextView) convertView.findViewById(R.id.textView_date)).setText(event.time);
                ((TextView) convertView.findViewById(R.id.textView_message)).setText(event.name);
                ((TextView) convertView.findViewById(R.id.textView_details)).setText(event.detail);
                ((ImageView) convertView.findViewById(R.id.imageView_event_icon)).setImageResource(EventsUtils.getEventImageResource(event.type));
                return convertView;
            }
        };
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped event goes back to the caller as a JSON string made with Gson, and the
            // screen closes.
            setResult(RESULT_OK, new Intent().putExtra(MapActivity.EXTRA_EVENT, new Gson().toJson(mAdapter.getItem(position))));
            finish();
        });
        back.setOnClickListener(v -> {
            // Back also returns RESULT_OK, but with the marker "-" in the extra in place of event
            // JSON.
            setResult(RESULT_OK, new Intent().putExtra(MapActivity.EXTRA_EVENT, "-"));
            finish();
        });
        // Clearing every event asks for confirmation first; only OK sends the request, and cancel
        // just closes the dialog.
        clearAllEvents.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setMessage(R.string.clear_events_confirm)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> clearEvents())
                .setNegativeButton(android.R.string.cancel, null)
                .show());

        final TextView[] labels = {todayLabel, yesterdyaLabel, weekLabel, monthLabel, intervalLabel};
        for (final TextView label : labels) {
            label.setOnClickListener(v -> {
                for (TextView other : labels) {
                    // Each click recolors all five labels, the clicked one in primary and the rest
                    // in grey2.
                    other.setTextColor(ContextCompat.getColor(this, other == label ? R.color.primary : R.color.grey2));
                }
                selectPeriod(label);
            });
        }
        mTo = dayStart(1);
        mFrom = dayStart(-1);
        fromToLayout.findViewById(R.id.textView_from).setOnClickListener(v -> pickDate(true));
        fromToLayout.findViewById(R.id.textView_to).setOnClickListener(v -> pickDate(false));
        // Performing the click runs the same listener as a tap, so today is highlighted and loaded
        // when the screen opens.
        todayLabel.performClick();
    }

    /** Midnight of today plus the given number of days. */
    private static Date dayStart(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The time of day is zeroed before the days are added, and adding to DAY_OF_MONTH rolls
        // over months and years. For example, dayStart(-1) on the first of a month gives midnight
        // of the previous month's last day.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    private void selectPeriod(TextView label) {
        // The from/to date views are shown only while the interval label is selected.
        linearLayoutInterval.setVisibility(label == intervalLabel ? View.VISIBLE : View.GONE);
        if (label == todayLabel) {
            // End dates are the next midnights and act as exclusive bounds: today is from today
            // 00:00 up to, but not including, tomorrow 00:00.
            load(dayStart(0), dayStart(1));
        } else if (label == yesterdyaLabel) {
            load(dayStart(-1), dayStart(0));
        } else if (label == weekLabel) {
            // The week covers seven days, today included: from midnight six days back to
            // tomorrow's midnight. The month works the same way and covers 30 days, starting 29
            // days back.
            load(dayStart(-6), dayStart(1));
        } else if (label == monthLabel) {
            load(dayStart(-29), dayStart(1));
        } else {
            ((TextView) fromToLayout.findViewById(R.id.textView_from)).setText(FORMAT.format(mFrom));
            ((TextView) fromToLayout.findViewById(R.id.textView_to)).setText(FORMAT.format(mTo));
            // Before this load, both picked dates are written to the from/to views, so the views
            // match the request.
            load(mFrom, mTo);
        }
    }

    /**
     * from decides which end the picker edits and which date it opens on. Setting either end
     * reselects the interval, which reloads the list with the new range.
     */
    private void pickDate(final boolean from) {
        new SlideDateTimePicker.Builder(getSupportFragmentManager())
                .setListener(new SlideDateTimeListener() {
                    @Override
                    public void onDateTimeSet(Date date) {
                        if (from) {
                            mFrom = date;
                        } else {
                            mTo = date;
                        }
                        selectPeriod(intervalLabel);
                    }
                })
                .setInitialDate(from ? mFrom : mTo)
                .setIs24HourTime(true)
                .build()
                .show();
    }

    /**
     * After each call exactly one of the three views is visible; any other view passed in hides
     * all three.
     */
    private void show(View layout) {
        content_layout.setVisibility(layout == content_layout ? View.VISIBLE : View.GONE);
        loading_layout.setVisibility(layout == loading_layout ? View.VISIBLE : View.GONE);
        nodata_layout.setVisibility(layout == nodata_layout ? View.VISIBLE : View.GONE);
    }

    /** The events from (inclusive) to (exclusive), newest first. */
    private void load(Date from, Date to) {
        show(loading_layout);
        // The filter argument is null, and the end sent is one second before the exclusive bound.
        // For example, a to of tomorrow 00:00:00 is sent as today 23:59:59, so the range sent ends
        // inside today and leaves out the next day.
        API.get(this).getEvents((String) DataSaver.getInstance(this).load("api_key"), LanguageHelper.getLanguage(this),
                null, FORMAT.format(from), FORMAT.format(new Date(to.getTime() - 1000))).enqueue(new Callback<ArrayList<Event>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<Event>> call, @NonNull Response<ArrayList<Event>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    mAdapter.setArray(response.body());
                    show(response.body().isEmpty() ? nodata_layout : content_layout);
                } else {
                    show(nodata_layout);
                    Toast.makeText(EventsActivity.this, R.string.errorHappened, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<Event>> call, @NonNull Throwable t) {
                show(nodata_layout);
                Toast.makeText(EventsActivity.this, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void clearEvents() {
        API.get(this).clearEvents((String) DataSaver.getInstance(this).load("api_key"), LanguageHelper.getLanguage(this))
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                        if (response.isSuccessful()) {
                            // After a successful clear the list is emptied here rather than
                            // fetched again, and no-data is shown. On failure the list stays as it
                            // was.
                            mAdapter.setArray(new ArrayList<>());
                            show(nodata_layout);
                        } else {
                            Toast.makeText(EventsActivity.this, R.string.errorHappened, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                        Toast.makeText(EventsActivity.this, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
