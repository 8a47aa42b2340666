/*
 * Lists the account's reports, fetched once when the screen opens. The request carries the stored
 * API key and language. On success each report becomes a row: its title is the report title, and
 * its subtitle is one formatted string of type, format, start date and end date. The rows are
 * shown through a SimpleAdapter on a two-line platform layout. A refused or empty response and a
 * failed request each show a short toast instead.
 */
package com.aldevio.android;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.aldevio.android.api.API;
import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.models.Report;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.LanguageHelper;
import com.velmenex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// The account's reports: title, then type, format and period
public class ReportsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);
        findViewById(R.id.imageView_back).setOnClickListener(v -> onBackPressed());
        final ListView listview = (ListView) findViewById(R.id.listview);

        API.get(this).getReports((String) DataSaver.getInstance(this).load("api_key"),
                LanguageHelper.getLanguage(this)).enqueue(new Callback<ArrayList<Report>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<Report>> call, @NonNull Response<ArrayList<Report>> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    Toast.makeText(ReportsActivity.this, R.string.errorHappened, Toast.LENGTH_SHORT).show();
                    return;
                }
                ArrayList<Map<String, String>> rows = new ArrayList<>();
                for (Report report : response.body()) {
                    Map<String, String> row = new HashMap<>();
                    row.put("title", report.title);
                    // The four values fill the report_details placeholders in the order type,
                    // format, dateFrom, dateTo, so changing that string's argument order means
                    // changing this call too.
                    row.put("subtitle", getString(R.string.report_details, report.type, report.format, report.dateFrom, report.dateTo));
                    rows.add(row);
                }
                // The from-array here reads the "title" and "subtitle" keys put into each row map
                // and maps them, in order, onto text1 and text2.
                listview.setAdapter(new SimpleAdapter(ReportsActivity.this, rows, android.R.layout.simple_list_item_2,
                        new String[]{"title", "subtitle"}, new int[]{android.R.id.text1, android.R.id.text2}));
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<Report>> call, @NonNull Throwable t) {
                Toast.makeText(ReportsActivity.this, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
