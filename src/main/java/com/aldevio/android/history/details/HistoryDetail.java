/*
 * Reads the device id and the from and to dates and times from the intent extras, shows the range,
 * and requests that device's history with the stored API key and the current language. On an
 * answer, it merges the points of every history item into one list in server order. It puts speed
 * and altitude ahead of the answer's own sensors and hands both to ItemHistoryAdapter, the sensors
 * as JSON text. The progress view is hidden on every outcome, and errors only show a toast.
 */
package com.aldevio.android.history.details;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevio.android.adapters.ItemHistoryAdapter;
import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetHistoryResult;
import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.models.HistoryItem;
import com.aldevio.android.models.HistoryItemCoord;
import com.aldevio.android.models.HistorySensor;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.LanguageHelper;
import com.aldevio.android.utils.MainApplication;
import com.aldevio.android.utils.MyPreferenceManager;
import com.google.gson.Gson;
import com.velmenex.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// The history of the device (DEVICE_ID) between FROM_DATE FROM_TIME and TO_DATE TO_TIME: every point
// with its readings, or a no-data message
public class HistoryDetail extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);
        findViewById(R.id.imageView_back).setOnClickListener(v -> onBackPressed());
        final TextView title = (TextView) findViewById(R.id.detail_title);
        final View progress = findViewById(R.id.detail_progress);
        final View noData = findViewById(R.id.detail_no_data);
        final RecyclerView list = (RecyclerView) findViewById(R.id.detail_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        ((TextView) findViewById(R.id.detail_range)).setText(getIntent().getStringExtra("FROM_DATE") + " "
                + getIntent().getStringExtra("FROM_TIME") + " - " + getIntent().getStringExtra("TO_DATE") + " "
                + getIntent().getStringExtra("TO_TIME"));

        // DEVICE_ID is -1 when the extra is missing, and the request is still sent. Retrofit runs
        // enqueue off the main thread and delivers the callbacks on Android's main thread, so they
        // can touch the views directly.
        API.get(this).getHistory((String) DataSaver.getInstance(this).load("api_key"),
                LanguageHelper.getLanguage(this),
                getIntent().getIntExtra("DEVICE_ID", -1),
                getIntent().getStringExtra("FROM_DATE"),
                getIntent().getStringExtra("FROM_TIME"),
                getIntent().getStringExtra("TO_DATE"),
                getIntent().getStringExtra("TO_TIME"),
                false).enqueue(new Callback<GetHistoryResult>() {
            @Override
            public void onResponse(@NonNull Call<GetHistoryResult> call, @NonNull Response<GetHistoryResult> response) {
                progress.setVisibility(View.GONE);
                GetHistoryResult result = response.body();
                // A 403 status shows the permission message; any other error status or an empty
                // body shows the generic error, and the list stays unset.
                if (!response.isSuccessful() || result == null) {
                    Toast.makeText(HistoryDetail.this, response.code() == 403 ? R.string.dontHavePermission
                            : R.string.errorHappened, Toast.LENGTH_SHORT).show();
                    return;
                }
                title.setText(result.device.name);
                ArrayList<HistoryItemCoord> points = new ArrayList<>();
                // Each item's points are appended in order; for example, items of 3 and 2 points
                // give 5 rows.
                for (HistoryItem item : result.items) {
                    points.addAll(item.items);
                }
                // The no-data view depends only on the total point count, not on how many history
                // items came back.
                noData.setVisibility(points.isEmpty() ? View.VISIBLE : View.GONE);
                MyPreferenceManager prefs = MainApplication.get().getPrefManager();
                // When the answer has sensors, that same list gets the two rows inserted at its
                // front.
                ArrayList<HistorySensor> sensors = result.sensors == null ? new ArrayList<HistorySensor>() : result.sensors;
                // Indexes 0 and 1 keep speed first and altitude second. The suffix starts with a
                // space, so a value reads, for example, "54 km/h".
                sensors.add(0, new HistorySensor("speed", getString(R.string.speed), " " + prefs.getUnitOfSpeed()));
                sensors.add(1, new HistorySensor("altitude", getString(R.string.altitude), " " + prefs.getUnitOfAltitude()));
                list.setAdapter(new ItemHistoryAdapter(HistoryDetail.this, points, new Gson().toJson(sensors)));
            }

            @Override
            public void onFailure(@NonNull Call<GetHistoryResult> call, @NonNull Throwable t) {
                // This path covers transport errors such as no connection; HTTP error statuses
                // arrive in onResponse instead.
                progress.setVisibility(View.GONE);
                Toast.makeText(HistoryDetail.this, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
