/*
 * Fetches the account's geofences once, in onCreate, and shows each one as a two-line row. The
 * answer must be successful and carry a result, its items and their geofences; if any is missing,
 * an error toast is shown and the list gets no adapter. Each geofence becomes a map with title and
 * subtitle keys, and SimpleAdapter binds those keys to the two text views of the platform layout.
 */
package com.aldevio.android;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetGeofencesResult;
import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.models.Geofence;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.LanguageHelper;
import com.velmenex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// The account's geofences (name, active) from the geofences call the map uses
public class GeofencingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofencing);
        // Back goes through onBackPressed, so it behaves like the system back key.
        findViewById(R.id.imageView_back).setOnClickListener(v -> onBackPressed());
        final ListView listview = (ListView) findViewById(R.id.listview);

        API.get(this).getGeofences((String) DataSaver.getInstance(this).load("api_key"),
                LanguageHelper.getLanguage(this)).enqueue(new Callback<GetGeofencesResult>() {
            @Override
            public void onResponse(@NonNull Call<GetGeofencesResult> call, @NonNull Response<GetGeofencesResult> response) {
                GetGeofencesResult result = response.body();
                // The nested result is checked level by level before the loop, so a partial body
                // shows the error toast instead of throwing.
                if (!response.isSuccessful() || result == null || result.items == null || result.items.geofences == null) {
                    Toast.makeText(GeofencingActivity.this, R.string.errorHappened, Toast.LENGTH_SHORT).show();
                    return;
                }
                ArrayList<Map<String, String>> rows = new ArrayList<>();
                for (Geofence geofence : result.items.geofences) {
                    Map<String, String> row = new HashMap<>();
                    row.put("title", geofence.name);
                    // active == 1 shows the active label; any other value shows inactive.
                    row.put("subtitle", getString(geofence.active == 1 ? R.string.geofence_active : R.string.geofence_inactive));
                    rows.add(row);
                }
                // The keys in the from array must match the keys put into each row, and their
                // order pairs each key with the target view id at the same position.
                listview.setAdapter(new SimpleAdapter(GeofencingActivity.this, rows, android.R.layout.simple_list_item_2,
                        new String[]{"title", "subtitle"}, new int[]{android.R.id.text1, android.R.id.text2}));
            }

            @Override
            public void onFailure(@NonNull Call<GetGeofencesResult> call, @NonNull Throwable t) {
                Toast.makeText(GeofencingActivity.this, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
