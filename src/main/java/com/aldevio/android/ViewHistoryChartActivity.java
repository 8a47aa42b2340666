/*
 * Shows one sensor's history as a full-screen line chart. start finds the precomputed series whose
 * sensor_id matches the sensor. It launches the screen with the values, x labels, name and sufix
 * as extras. onCreate turns the values into chart entries indexed by position. It hides the
 * legend, description and right axis, and labels the left axis with rounded values plus the sufix.
 */
package com.aldevio.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.models.HistorySensor;
import com.aldevio.android.models.PrecalculatedGraphData;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.velmenex.R;

import java.util.ArrayList;
import java.util.Collections;

import butterknife.ButterKnife;

// One sensor's history chart full screen (values, x labels, name and sufix as extras) with a back view
public class ViewHistoryChartActivity extends BaseActivity {
    View back;
    LineChart chart;

    /** Opens the precomputed series of the given sensor. */
    public static void start(Context context, ArrayList<PrecalculatedGraphData> datas, HistorySensor sensor) {
        // Each matching series starts its own activity, so repeated sensor ids open the screen
        // more than once, and no match opens nothing.
        for (PrecalculatedGraphData pd : datas) {
            if (pd.sensor_id.equals(sensor.id)) {
                context.startActivity(new Intent(context, ViewHistoryChartActivity.class)
                        .putExtra("name", sensor.name)
                        .putExtra("sufix", sensor.sufix)
                        .putExtra("values", pd.sensorDataValues)
                        .putStringArrayListExtra("labels", pd.xVals));
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_history_chart);
        ButterKnife.bind(this);
        back.setOnClickListener(v -> onBackPressed());

        ArrayList<Float> values = (ArrayList<Float>) getIntent().getSerializableExtra("values");
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            // Entry takes the value first and the x index second, so values[i] is plotted at label
            // i; for example [3.2, 4.0] become points at indexes 0 and 1.
            entries.add(new Entry(values.get(i), i));
        }
        final String sufix = getIntent().getStringExtra("sufix");
        chart.setDescription("");
        chart.getLegend().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // Fixing the minimum at 0 keeps the axis from starting at the smallest value in the
        // series.
        chart.getAxisLeft().setAxisMinValue(0);
        chart.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                // Math.round on a float gives an int, so 12.6 with sufix "km/h" reads "13km/h".
                return Math.round(value) + sufix;
            }
        });
        LineDataSet dataSet = new LineDataSet(entries, getIntent().getStringExtra("name"));
        dataSet.setColor(0xFF9E9E9E);
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(true);
        // The labels give the x-axis text for each entry index.
        chart.setData(new LineData(getIntent().getStringArrayListExtra("labels"),
                Collections.<ILineDataSet>singletonList(dataSet)));
    }
}
