/*
 * Shows a list of tool names and opens the matching screen when one is tapped. onCreate inflates
 * the layout and lets ButterKnife fill back and listview. It then fills an AwesomeAdapter with
 * label and class pairs, whose order fixes each list position. The click listener reads the pair
 * back from the adapter at the tapped position and starts its class as an activity, while the back
 * view just calls onBackPressed.
 */
package com.aldevio.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.velmenex.R;
import com.aldevio.android.Tasks.TasksActivity;
import com.aldevio.android.adapters.AwesomeAdapter;
import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.utils.MainApplication;
import com.aldevio.android.utils.MyPreferenceManager;

import java.util.ArrayList;

public class ToolsActivity extends BaseActivity {

    View back;
    ListView listview;

    /**
     * Fetched from the application when the activity object is constructed, before onCreate runs.
     */
    protected MyPreferenceManager prefs = MainApplication.get().getPrefManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);
        // Must run after setContentView so the bound views exist; back and listview are null until
        // this call.
        ButterKnife.bind(this);

        AwesomeAdapter<Pair<String, Class>> adapter = new AwesomeAdapter<Pair<String, Class>>(this) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the list offers one and inflates adapter_tools only
                // when there is none.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.adapter_tools, null);
                }
                TextView textView_title = (TextView) convertView.findViewById(R.id.title);
                // Only the pair's first element, the label, is shown; the second element, the
                // class, is used only on click.
                textView_title.setText(String.valueOf(getItem(position).first));
                return convertView;
            }
        };

        // List order is click order: position 0 opens AlertsActivity and position 6 opens
        // ObjectsActivity.
        ArrayList<Pair<String, Class>> objects = new ArrayList<>();
        objects.add(new Pair(getString(R.string.alerts), AlertsActivity.class));
        objects.add(new Pair(getString(R.string.geofencing), GeofencingActivity.class));
        objects.add(new Pair(getString(R.string.reports), ReportsActivity.class));
        objects.add(new Pair(getString(R.string.ruler), RulerActivity.class));
        objects.add(new Pair(getString(R.string.poi), POIActivity.class));
        objects.add(new Pair(getString(R.string.showPoint), ShowPointActivity.class));
        objects.add(new Pair(getString(R.string.addNewDevice), ObjectsActivity.class));
        objects.add(new Pair(getString(R.string.sms_commands), SmsSendActivity.class));
        objects.add(new Pair(getString(R.string.tasks), TasksActivity.class));
        adapter.setArray(objects);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Looks the pair up again through the adapter's array by the tapped position
                    // and launches the class in its second element.
                    startActivity(new Intent(ToolsActivity.this, (Class) ((Pair) ((AwesomeAdapter)listview.getAdapter()).getArray().get(position)).second));
                } catch (Exception e) {
                    Toast.makeText(ToolsActivity.this, "Coming soon!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
