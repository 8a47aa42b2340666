/*
 * Lists the account's points of interest in a two-line list, fetched once when the screen opens.
 * The request carries the stored API key and language. On success each POI becomes a row map: its
 * name is the title and its latitude and longitude, formatted by a string resource, are the
 * subtitle. The rows are bound to the list through a SimpleAdapter. Errors and network failures
 * only show a toast.
 */
package com.aldevio.android;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.aldevio.android.api.API;
import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.models.POI;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.LanguageHelper;
import com.velmenex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// The account's points of interest: name and position
public class POIActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi);
        findViewById(R.id.imageView_back).setOnClickListener(v -> onBackPressed());
        final ListView listview = (ListView) findViewById(R.id.listview);

        API.get(this).getPOIs((String) DataSaver.getInstance(this).load("api_key"),
                LanguageHelper.getLanguage(this)).enqueue(new Callback<ArrayList<POI>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<POI>> call, @NonNull Response<ArrayList<POI>> response) {
                // An empty list still passes this check and gives an empty ListView rather than a
                // toast.
                if (!response.isSuccessful() || response.body() == null) {
                    Toast.makeText(POIActivity.this, R.string.errorHappened, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each row is a map keyed "title" and "subtitle". These keys must match the
                // from-array passed to SimpleAdapter below, which maps them onto text1 and text2
                // of the platform's two-line item layout.
                ArrayList<Map<String, String>> rows = new ArrayList<>();
                for (POI poi : response.body()) {
                    Map<String, String> row = new HashMap<>();
                    row.put("title", poi.name);
                    row.put("subtitle", getString(R.string.poi_position, poi.lat, poi.lng));
                    rows.add(row);
                }
                listview.setAdapter(new SimpleAdapter(POIActivity.this, rows, android.R.layout.simple_list_item_2,
                        new String[]{"title", "subtitle"}, new int[]{android.R.id.text1, android.R.id.text2}));
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<POI>> call, @NonNull Throwable t) {
                Toast.makeText(POIActivity.this, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
