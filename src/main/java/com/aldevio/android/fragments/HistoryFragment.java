/*
 * Shows the selected device's history for a chosen time range. Interval labels or the custom
 * from/to pickers fill from_date, from_time, to_date and to_time, then makeRequest fetches that
 * range. On success it turns the response into shared state: speed and altitude pseudo-sensors are
 * prepended to getHistoryResult.sensors, all coordinates are flattened into time-sorted
 * historyItemCoords, and one chart series per sensor goes into precalculatedGraphDatas. The
 * two-group expandable list reads that state: a sensor spinner with a line chart drawn by
 * updateChart, and a coordinate list whose taps open a detail dialog. onStart wires the listeners
 * and loads today, after onViewCreated has built the adapters.
 */
package com.aldevio.android.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.Gson;
import com.velmenex.R;
import com.aldevio.android.ViewHistoryChartActivity;
import com.aldevio.android.adapters.AwesomeAdapter;
import com.aldevio.android.adapters.ItemHistoryAdapter;
import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetHistoryResult;
import com.aldevio.android.history.fragment_graph.CustomMarkerView;
import com.aldevio.android.history.fragment_statistics.ItemDialogFragment;
import com.aldevio.android.models.HistoryItem;
import com.aldevio.android.models.HistoryItemCoord;
import com.aldevio.android.models.HistorySensor;
import com.aldevio.android.models.HistorySensorData;
import com.aldevio.android.models.PrecalculatedGraphData;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.LanguageHelper;
import com.aldevio.android.utils.MainApplication;
import com.aldevio.android.utils.MyPreferenceManager;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the row adapter's click callback, so a tapped coordinate row reaches onItemClick and
 * opens its detail dialog.
 */
public class HistoryFragment extends Fragment implements ItemHistoryAdapter.ItemPositionClickListener {

    public final String TAG = getClass().getSimpleName();
    /**
     * One format serves both from/to text views. It writes their text and parses it back, so the
     * shown text must stay in yyyy-MM-dd HH:mm form for the pickers and the search button to read
     * it.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");


    /**
     * Range bounds sent to getHistory, with dates as yyyy-MM-dd and times as HH:mm. changeInterval
     * and the search button overwrite all four before each makeRequest.
     */
    String from_date;
    String from_time;
    String to_date;
    String to_time;

    /**
     * The five interval selector labels. dissableAllIntervalButtons resets all of them, and
     * changeInterval then highlights the chosen one.
     */
    TextView todayLabel;
    TextView yesterdyaLabel;
    TextView weekLabel;
    TextView monthLabel;
    TextView intervalLabel;

    TextView fromDateTextView;
    TextView toDateTextView;
    View startSearch;
    RelativeLayout loadingLayout;
    RelativeLayout noDataLayout;
    /**
     * Panel holding the custom from/to pickers. It is shown only while INTERVAL is toggled on.
     */
    FrameLayout fromToLayout;
    ExpandableListView stats_list;
    LinearLayout contentLayout;

    /**
     * Row adapter for the raw history items. Its rows read the device name, item class and images
     * from getHistoryResult, so it can only render after a successful response.
     */
    AwesomeAdapter<HistoryItem> historyLogAdapter;
    /**
     * The last successful response. onResponse changes its sensors list by inserting speed and
     * altitude at the front.
     */
    GetHistoryResult getHistoryResult;

    ArrayList<HistoryItem> historyItems;
    /**
     * One precomputed chart series per entry in getHistoryResult.sensors. updateChart looks them
     * up by sensor id.
     */
    ArrayList<PrecalculatedGraphData> precalculatedGraphDatas;

    /**
     * Every coordinate of every item, in ascending timestamp order. The same list backs the
     * coordinate RecyclerView and is indexed by onItemClick, so row positions and list indexes
     * line up.
     */
    ArrayList<HistoryItemCoord> historyItemCoords;

    /**
     * Supplies the selected device id for the request and the unit text used as the speed and
     * altitude suffixes. It is read when the fragment object is constructed.
     */
    MyPreferenceManager prefs = MainApplication.get().getPrefManager();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is added to the container by the
        // fragment machinery, not here.
        View root = inflater.inflate(R.layout.history_fragment_layout, container, false);
        ButterKnife.bind(this, root);

        // The loading overlay starts visible because onStart immediately requests today's range.
        loadingLayout.setVisibility(View.VISIBLE);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapters must exist before onStart sends a request, because its response updates
        // them.
        setAdapter();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners are reattached on every start, and every start reloads today's range, so an
        // interval chosen earlier does not survive a restart.
        setOnClickListeners();
        changeInterval(Intervals.TODAY);
    }


    @SuppressWarnings("ConstantConditions")
    private void setOnClickListeners() {
        // Nothing is wired while the fragment isn't visible; the else branch only logs.
        if (isVisible()) {
            todayLabel.setOnClickListener((View v) -> {
                changeInterval(Intervals.TODAY);
            });

            yesterdyaLabel.setOnClickListener((View v) -> {
                changeInterval(Intervals.YESTERDAY);
            });

            weekLabel.setOnClickListener((View v) -> {
                changeInterval(Intervals.WEEK);
            });

            monthLabel.setOnClickListener((View v) -> {
                changeInterval(Intervals.MONTH);
            });

            intervalLabel.setOnClickListener((View v) -> {
                changeInterval(Intervals.INTERVAL);
            });

            // The default custom start is today at midnight. The same Calendar is later moved to
            // 23:45 for the end, so both fields fall on the current day.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            fromDateTextView.setText(dateFormat.format(calendar.getTime()));
            fromDateTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The picker opens at the date currently shown, parsed back with
                        // dateFormat. If parsing fails, only the stack trace is printed and no
                        // picker appears.
                        new SlideDateTimePicker.Builder(getChildFragmentManager())
                                .setListener(new SlideDateTimeListener() {
                                    @Override
                                    public void onDateTimeSet(Date date) {
                                        // Only the text changes here; nothing is requested until
                                        // startSearch is tapped.
                                        fromDateTextView.setText(dateFormat.format(date));
                                    }
                                })
                                .setInitialDate(dateFormat.parse(fromDateTextView.getText().toString()))
                                .setIs24HourTime(true)
                                .build()
                                .show();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });


            // Reuses the calendar already set to midnight, so only the time fields move and the
            // date stays today.
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 45);
            calendar.set(Calendar.SECOND, 0);
            toDateTextView.setText(dateFormat.format(calendar.getTime()));
            toDateTextView.setOnClickListener((View v) -> {
                try {
                    new SlideDateTimePicker.Builder(getChildFragmentManager())
                            .setListener(new SlideDateTimeListener() {
                                @Override
                                public void onDateTimeSet(Date date) {
                                    toDateTextView.setText(dateFormat.format(date));
                                }
                            })
                            .setInitialDate(dateFormat.parse(toDateTextView.getText().toString()))
                            .setIs24HourTime(true)
                            .build()
                            .show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            });

            // Splits each shown value into the request's date and time parts. A text of the form
            // yyyy-MM-dd HH:mm becomes from_date as yyyy-MM-dd and from_time as HH:mm, and the end
            // value is split the same way.
            startSearch.setOnClickListener((View v) -> {
                Date tempDate = null;
                try {
                    tempDate = dateFormat.parse(fromDateTextView.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                from_date = new SimpleDateFormat("yyyy-MM-dd").format(tempDate);
                from_time = new SimpleDateFormat("HH:mm").format(tempDate);

                tempDate = null;
                try {
                    tempDate = dateFormat.parse(toDateTextView.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                to_date = new SimpleDateFormat("yyyy-MM-dd").format(tempDate);
                to_time = new SimpleDateFormat("HH:mm").format(tempDate);

                // Sends the custom range through the same request path that the preset intervals
                // use.
                makeRequest();
            });
        } else {
            Log.d(TAG, "fragment not visible!");
        }
    }

    private void setAdapter() {
        // Builds the row view for each HistoryItem. A recycled convertView is reused when one is
        // handed back, so every field is set on each call to overwrite the previous row's values.
        historyLogAdapter = new AwesomeAdapter<HistoryItem>(getContext()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = getLayoutInflater().inflate(R.layout.adapter_historylog, null);

                HistoryItem item = getItem(position);

                TextView device_name = (TextView) convertView.findViewById(R.id.device_name);
                // Every row shows the same device name, taken from the last response.
                device_name.setText(getHistoryResult.device.name);

                TextView date = (TextView) convertView.findViewById(R.id.date);
                String dateStr = item.raw_time;
                // For Driving and Parked rows, the item's show value is appended in parentheses
                // after raw_time. Rows with other hints keep just the time.
                if (item.getHint(getHistoryResult.item_class).equals("Driving")
                        || item.getHint(getHistoryResult.item_class).equals("Parked")) {
                    dateStr += " (" + item.show + ")";
                }

                date.setText(dateStr);

                TextView hint = (TextView) convertView.findViewById(R.id.hint);
                hint.setText(item.getHint(getHistoryResult.item_class));

                // Picasso loads the icon asynchronously into the row's ImageView. The image is
                // resolved from the item and the response's image set.
                Picasso.with(getContext())
                        .load(item.getImageUrl(getHistoryResult.images))
                        .into((ImageView) convertView.findViewById(R.id.icon));

                return convertView;
            }
        };


        // Two fixed groups with one child each: group 0 is the statistics graph and group 1 the
        // coordinate log. getGroup and getChild return null because the views are built directly
        // from fragment state.
        stats_list.setAdapter(new BaseExpandableListAdapter() {
            @Override
            public int getGroupCount() {
                return 2;
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                return 1;
            }

            @Override
            public Object getGroup(int groupPosition) {
                return null;
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return null;
            }

            @Override
            public long getGroupId(int groupPosition) {
                return 0;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return 0;
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                View rootView;
                // Group headers reuse convertView; only the title, icon and arrow change with the
                // position.
                if (convertView == null)
                    rootView = getActivity().getLayoutInflater().inflate(R.layout.adapter_expandable_parent_history_fragment,
                            null);
                else rootView = convertView;

                String title = "";
                int iconId = 0;
                // Positions other than 0 and 1 keep an empty title and icon id 0.
                switch (groupPosition) {
                    case 0:
                        title = getString(R.string.statisticsGraph);
                        iconId = R.drawable.graph_icon;
                        break;
                    case 1:
                        title = getString(R.string.dataLog);
                        iconId = R.drawable.blue_sandwich_icon;
                        break;

                }

                ((TextView) rootView.findViewById(R.id.title)).setText(title);

                ((ImageView) rootView.findViewById(R.id.icon)).setImageResource(iconId);

                ((ImageView) rootView.findViewById(R.id.expand_indicator)).setImageResource(isExpanded ? R.drawable.expandable_group_arrow_up : R.drawable.expandable_group_arrow_down);

                return rootView;

            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                // Children are not selectable as list items; taps inside them are handled by their
                // own views.
                return false;
            }

            @Override
            public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                View rootView;
                // The graph child is inflated anew on every call instead of reusing convertView.
                // Its chart and spinner are therefore rebuilt from the current response each time
                // the group is drawn.
                if (groupPosition == 0) {
                    rootView = getActivity().getLayoutInflater().inflate(R.layout.adapter_historystats_graph, null);
                    final Spinner spinner = (Spinner) rootView.findViewById(R.id.dataSpinner);
                    // The spinner lists getHistoryResult.sensors, which after onResponse begins
                    // with the speed and altitude entries.
                    ArrayAdapter<HistorySensor> sensorsAdapter = new ArrayAdapter<HistorySensor>(getActivity(), R.layout.spinner_item, getHistoryResult.sensors);
                    spinner.setAdapter(sensorsAdapter);

                    CustomMarkerView customMarkerView = new CustomMarkerView(getContext(),
                            R.layout.custom_marker_view_layout);

                    final LineChart lineChart = (LineChart) rootView.findViewById(R.id.chart);
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Picking a sensor redraws the same chart from that sensor's
                            // precomputed series.
                            updateChart(lineChart, (HistorySensor) spinner.getItemAtPosition(position));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    if (getContext() != null) {
                        // The grid color is set only while a context is available. When a series
                        // is found, updateChart later turns the grid background off and sets
                        // another color.
                        lineChart.setGridBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
                    } else Log.d(TAG, "getChildView: getContext() == null");

                    lineChart.setDrawGridBackground(true);
                    lineChart.setDescription("");


                    // enable touch gestures
                    lineChart.setTouchEnabled(true);

                    // enable scaling and dragging
                    lineChart.setDragEnabled(true);
                    lineChart.setScaleEnabled(true);

                    lineChart.setPinchZoom(true);

                    lineChart.setMarkerView(customMarkerView);

                    // Draws the first sensor, which is speed, because onResponse inserts it at
                    // index 0.
                    updateChart((LineChart) rootView.findViewById(R.id.chart), getHistoryResult.sensors.get(0));

                    rootView.findViewById(R.id.chart).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewHistoryChartActivity.start(getActivity(), precalculatedGraphDatas, (HistorySensor) spinner.getSelectedItem());
                        }
                    });

                    // The zoom buttons add to pinch zoom and scale the chart one step in or out.
                    rootView.findViewById(R.id.graph_zoom_in).setOnClickListener((View v) -> {
                        lineChart.zoomIn();
                    });
                    rootView.findViewById(R.id.graph_zoom_out).setOnClickListener((View v) -> {
                        lineChart.zoomOut();
                    });

                } else if (groupPosition == 1) {
                    // Unlike the graph child, this one inflates against parent for layout params,
                    // without attaching to it.
                    rootView = getActivity().getLayoutInflater().inflate(R.layout.adapter_historyitemcoord, parent, false);

                    RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.item_list);

                    ItemHistoryAdapter itemHistoryAdapter;
                    if (getContext() != null) {
                        // The adapter receives the shared sorted coordinate list and the sensor
                        // list serialized to JSON with Gson.
                        itemHistoryAdapter = new ItemHistoryAdapter(getContext(), historyItemCoords, new Gson().toJson(getHistoryResult.sensors));
                        itemHistoryAdapter.setItemClickLiistener(new ItemHistoryAdapter.ItemPositionClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                // Delegates to the fragment, so the dialog reads from
                                // historyItemCoords at the same position.
                                HistoryFragment.this.onItemClick(position);
                            }
                        });
                        listView.setLayoutManager(new LinearLayoutManager(getContext()));
                        listView.setItemAnimator(new DefaultItemAnimator());
                        listView.setAdapter(itemHistoryAdapter);
                    } else Log.e(TAG, "getView: item == null");
                } else rootView = convertView;

                return rootView;
            }
        });

        // The graph group starts expanded; the log group stays collapsed until tapped.
        stats_list.expandGroup(0);
    }


    /**
     * The latest history request, kept so that a newer request can cancel it.
     */
    private Call<GetHistoryResult> call;

    private void makeRequest() {
        if (isVisible()) {
            loadingLayout.setVisibility(View.VISIBLE);

            // A previously enqueued call is cancelled before the new one starts. Its onFailure
            // then stays quiet because it checks isCanceled.
            if (call != null && call.isExecuted())
                call.cancel();

            // Request parameters are the stored API key, the current language, the selected
            // device, the four range fields and a trailing false flag.
            call = API.get(getActivity()).getHistory((String) DataSaver.getInstance(getActivity()).load("api_key"),
                    LanguageHelper.getLanguage(getActivity()),
                    prefs.getSelectedDeviceID(),
                    from_date,
                    from_time,
                    to_date,
                    to_time,
                    false);

            call.enqueue(new Callback<GetHistoryResult>() {
                @Override
                public void onResponse(Call<GetHistoryResult> call, final Response<GetHistoryResult> response) {
                    Log.d(TAG, "onResponse: ");
                    // Responses that arrive after the fragment stops being visible are dropped
                    // without touching any views.
                    if (!isVisible()) {
                        Log.d(TAG, "fragment not visible!");
                        return;
                    }
                    if (response.isSuccessful()) {
                        GetHistoryResult result = response.body();

                        // An empty body hides loading, shows a generic error toast and leaves the
                        // previous data in place.
                        if (result == null) {
                            Log.d(TAG, "onResponse: result=null");
                            loadingLayout.setVisibility(View.GONE);
                            Toast.makeText(getContext(), getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // With no items, the loading overlay is hidden and the no-data overlay is
                        // brought in front of the content.
                        if (result.items.size() == 0) {
                            loadingLayout.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            noDataLayout.bringToFront();
                            return;
                        }

                        loadingLayout.setVisibility(View.INVISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);

                        historyItems = result.items;

                        getHistoryResult = result;
                        // The log adapter gets the raw items now. notifyDataSetChanged at the end
                        // refreshes the stats list once all derived data exists.
                        historyLogAdapter.setArray(getHistoryResult.items);


                        //prepare statistics data for list

                        if (getHistoryResult.sensors == null)
                            getHistoryResult.sensors = new ArrayList<HistorySensor>();
                        // Speed and altitude are inserted at positions 0 and 1, ahead of the
                        // server's sensors. Each suffix is a space plus the unit from preferences,
                        // and the y-axis labels use it. A null sensors list is replaced first, so
                        // these inserts always succeed.
                        getHistoryResult.sensors.add(0, new HistorySensor("speed", getResources().getString(R.string.speed), " " + prefs.getUnitOfSpeed()));
                        getHistoryResult.sensors.add(1, new HistorySensor("altitude", getResources().getString(R.string.altitude), " " + prefs.getUnitOfAltitude()));

                        // Flattens every item's coordinates into one list.
                        historyItemCoords = new ArrayList<>();
                        for (HistoryItem historyItem : getHistoryResult.items) {
                            historyItemCoords.addAll(historyItem.items);
                        }
                        // Sorts in ascending timestamp order; for example, timestamps 300, 100 and
                        // 200 sort to 100, 200 and 300. Comparing the values instead of
                        // subtracting them keeps a large long difference from overflowing an int
                        // result.
                        Collections.sort(historyItemCoords, new Comparator<HistoryItemCoord>() {
                            @Override
                            public int compare(HistoryItemCoord lhs, HistoryItemCoord rhs) {
                                long rhsTimestamp = rhs.getTimestamp();
                                long lhsTimestamp = lhs.getTimestamp();
                                if (lhsTimestamp > rhsTimestamp)
                                    return 1;
                                if (rhsTimestamp > lhsTimestamp)
                                    return -1;

                                return 0;

                            }
                        });

                        precalculatedGraphDatas = new ArrayList<>();
                        // Builds one series per sensor. It scans every sorted coordinate and
                        // collects the readings whose id matches, skipping coordinates without
                        // sensors_data.
                        for (HistorySensor sensor : getHistoryResult.sensors) {
                            ArrayList<Float> sensorValues = new ArrayList<>();
                            ArrayList<Long> sensorTimestamps = new ArrayList<>();

                            for (HistoryItemCoord historyItemCoord : historyItemCoords) {
                                if (historyItemCoord.sensors_data != null)
                                    for (HistorySensorData sensorData : historyItemCoord.sensors_data) {
                                        // Worked case: coordinates A, B and C, where only A and C
                                        // carry a speed reading. Speed gets the values and
                                        // timestamps of A and C, and B leaves no gap.
                                        if (sensorData.id.equals(sensor.id)) {
                                            sensorValues.add(sensorData.value);
                                            sensorTimestamps.add(historyItemCoord.getTimestamp());
                                        }
                                    }
                            }

                            PrecalculatedGraphData pd = new PrecalculatedGraphData();
                            pd.sensor_id = sensor.id;
                            pd.sensorDataValues = sensorValues;
                            pd.sensorDataTimestamps = sensorTimestamps;


                            // Each x label is the reading's timestamp formatted as MM-dd HH:mm:ss.
                            // There is one label per value, so labels and entries share indexes.
                            ArrayList<String> xVals = new ArrayList<String>();
                            for (int i = 0; i < sensorTimestamps.size(); i++) {
                                xVals.add(new SimpleDateFormat("MM-dd HH:mm:ss").format(sensorTimestamps.get(i)));
                            }

                            pd.xVals = xVals;

                            ArrayList<Entry> yVals = new ArrayList<Entry>();
                            for (int i = 0; i < sensorValues.size(); i++) {
                                // Entry x is the reading's index, not its time, so uneven gaps
                                // between readings are drawn evenly spaced. In the A and C example
                                // the two points sit at x 0 and x 1.
                                Entry v = new Entry(sensorValues.get(i), i);
                                yVals.add(v);
                            }

                            pd.yVals = yVals;

                            precalculatedGraphDatas.add(pd);
                        }

                        // Loading is hidden only after all derived data is ready.
                        loadingLayout.setVisibility(View.GONE);

                        ((BaseExpandableListAdapter) stats_list.getExpandableListAdapter()).notifyDataSetChanged();
                    } else {
                        Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                        loadingLayout.setVisibility(View.GONE);
                        // A 403 status gets a permission message; any other error status gets a
                        // generic one.
                        if (response.code() == 403) {
                            Toast.makeText(getActivity(), R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                        } else Toast.makeText(getActivity(), R.string.errorHappened, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<GetHistoryResult> call, Throwable t) {
                    Log.e(TAG, "onFailure: error=" + t.getLocalizedMessage());
                    if (!isVisible()) {
                        Log.d(TAG, "fragment not visible!");
                        return;
                    }
                    // A cancelled call is the normal result of makeRequest replacing it. Only
                    // other failures hide loading and show the network toast.
                    if (!call.isCanceled()) {
                        loadingLayout.setVisibility(View.GONE);
                        Toast.makeText(getContext(), getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    /**
     * Redraws lineChart with the precomputed series whose sensor_id matches historySensor.id; if
     * none matches, the chart is left as it was. The loop doesn't stop at a match, so with
     * duplicate ids the last one wins.
     */
    public void updateChart(LineChart lineChart, final HistorySensor historySensor) {

        PrecalculatedGraphData pd = null;
        for (PrecalculatedGraphData pdd : precalculatedGraphDatas) {
            if (pdd.sensor_id.equals(historySensor.id)) {
                pd = pdd;
            }
        }

        if (pd != null) {
            // Clearing first drops the previous sensor's data before the new styling and data are
            // applied.
            lineChart.clear();

            // Tap highlighting is off, so a tap doesn't select a point.
            lineChart.setHighlightPerTapEnabled(false);

            // hide legend
            lineChart.getLegend().setEnabled(false);

            lineChart.setDrawGridBackground(false);


            lineChart.setGridBackgroundColor(0xFFF5F5F5);
            YAxis leftAxis = lineChart.getAxisLeft();
            leftAxis.setStartAtZero(false);
            // Labels are rounded to a whole number and the sensor's sufix is appended; for
            // example, 42.6 with sufix " km/h" shows "43 km/h".
            leftAxis.setValueFormatter(new YAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, YAxis yAxis) {
                    return String.valueOf(Math.round(value)) + historySensor.sufix;
                }
            });

            //hide right axis labels
            lineChart.getAxisRight().setEnabled(false);

            lineChart.getAxisLeft().setTextColor(0xFFB2B2B2); // left y-axis
            lineChart.getXAxis().setTextColor(0xFFB2B2B2);
            lineChart.getXAxis().setGridColor(0xFFEAEAEA);

            lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);


            lineChart.getAxisLeft().setGridColor(0xFFEAEAEA);

            // Forces exactly four evenly spaced labels and pins the axis floor at zero.
            lineChart.getAxisLeft().setLabelCount(4, true);
            lineChart.getAxisLeft().setAxisMinValue(0);


            // The series is labelled with the sensor name, although the legend is hidden.
            LineDataSet dataSet = new LineDataSet(pd.yVals, historySensor.name);
            dataSet.setColor(0xFF9E9E9E);
            dataSet.setDrawCircles(false);
            dataSet.setLineWidth(1.0f);


            dataSet.setDrawValues(false);
            dataSet.setFillAlpha(100);
            dataSet.setFillColor(0xFFDDDDDD);
            dataSet.setDrawFilled(true);

            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(dataSet); // add the datasets

            // Pairs the x labels with the entries by index. Both lists come from the same
            // readings, so their sizes match.
            LineData data = new LineData(pd.xVals, dataSets);


            lineChart.setData(data);
        }
    }

    /**
     * Resets all labels, highlights the chosen one and sets the request range. Preset cases
     * request at once; INTERVAL only toggles the custom panel and waits for startSearch.
     */
    private void changeInterval(Intervals interval) {
        dissableAllIntervalButtons(interval);

        switch (interval) {
            case TODAY:

                todayLabel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
                todayLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white1));

                // Today: both dates are the current date, covering 00:00 to 23:59.
                to_date = new SimpleDateFormat("yyyy-MM-dd").format(new Date().getTime());
                from_date = new SimpleDateFormat("yyyy-MM-dd").format(new Date().getTime());


                from_time = "00:00";
                to_time = "23:59";

                Log.d("historyInterval", from_date + " " + from_time + " - " + to_date + " " + to_time);

                makeRequest();
                break;

            case YESTERDAY:
                yesterdyaLabel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
                yesterdyaLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white1));

                // Yesterday: two separate calendars, each moved one day back, give the same date
                // for both ends.
                Calendar yesterday = Calendar.getInstance();
                yesterday.add(Calendar.DATE, -1);
                to_date = new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime());
                yesterday = Calendar.getInstance();
                yesterday.add(Calendar.DATE, -1);
                from_date = new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime());
                from_time = "00:00";
                to_time = "23:59";

                Log.d("historyInterval", from_date + " " + from_time + " - " + to_date + " " + to_time);
                makeRequest();

                break;

            case WEEK:

                weekLabel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
                weekLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white1));
                to_date = new SimpleDateFormat("yyyy-MM-dd").format(new Date().getTime());

                Calendar weekStart = Calendar.getInstance();
                // Week: the start is seven days before today, so the range spans eight calendar
                // days including today.
                weekStart.add(Calendar.DATE, -7);

                from_date = new SimpleDateFormat("yyyy-MM-dd").format(weekStart.getTime());
                from_time = "00:00";
                to_time = "23:59";

                Log.d("historyInterval", from_date + " " + from_time + " - " + to_date + " " + to_time);

                makeRequest();
                break;

            case MONTH:
                monthLabel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
                monthLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white1));
                to_date = new SimpleDateFormat("yyyy-MM-dd").format(new Date().getTime());

                Calendar monthStart = Calendar.getInstance();
                // Month: a fixed 30 days back rather than a calendar month, giving 31 calendar
                // days counting today.
                monthStart.add(Calendar.DATE, -30);

                from_date = new SimpleDateFormat("yyyy-MM-dd").format(monthStart.getTime());
                from_time = "00:00";
                to_time = "23:59";
                Log.d("historyInterval", from_date + " " + from_time + " - " + to_date + " " + to_time);
                makeRequest();
                break;

            default:
                intervalLabel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
                intervalLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white1));


                // Tapping INTERVAL again hides the panel. dissableAllIntervalButtons leaves the
                // panel alone for INTERVAL, so this toggle decides its state.
                if (fromToLayout.getVisibility() == View.VISIBLE) {
                    fromToLayout.setVisibility(View.GONE);
                } else fromToLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns every label to a transparent background and tertiary text color. It hides the custom
     * panel for any preset choice.
     */
    private void dissableAllIntervalButtons(Intervals currentInterval) {
        todayLabel.setBackgroundColor(Color.TRANSPARENT);
        todayLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_dark));

        yesterdyaLabel.setBackgroundColor(Color.TRANSPARENT);
        yesterdyaLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_dark));

        weekLabel.setBackgroundColor(Color.TRANSPARENT);
        weekLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_dark));

        monthLabel.setBackgroundColor(Color.TRANSPARENT);
        monthLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_dark));

        intervalLabel.setBackgroundColor(Color.TRANSPARENT);
        intervalLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_dark));

        if (currentInterval != Intervals.INTERVAL)
            fromToLayout.setVisibility(View.GONE);
    }

    /**
     * Opens ItemDialogFragment with the tapped coordinate passed as a Serializable under "data".
     * position indexes historyItemCoords, the list the row adapter was built from.
     */
    @Override
    public void onItemClick(int position) {
        Bundle b = new Bundle();
        b.putSerializable("data", historyItemCoords.get(position));

        ItemDialogFragment fragment = new ItemDialogFragment();
        fragment.setArguments(b);

        fragment.show(getFragmentManager(), "item");
    }

    /**
     * Range choices for changeInterval. Only INTERVAL does not send a request by itself.
     */
    enum Intervals {
        TODAY,
        YESTERDAY,
        WEEK,
        MONTH,
        INTERVAL
    }
}
