/*
 * Lists the account's alerts and opens the alert editor. onCreate builds an adapter that shows
 * each alert's name and a second line with its device count and state, then wires the row clicks
 * and the add and back views. The alerts are fetched in onResume, not in onCreate. Each fetch
 * hides the content and no-data views and shows loading while it runs. When it ends, loading is
 * hidden and one of content or no-data is shown.
 */
package com.aldevio.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.aldevio.android.adapters.AwesomeAdapter;
import com.aldevio.android.api.API;
import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.models.Alert;
import com.aldevio.android.tools.alert_data.AlertsNavigationActivity;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.LanguageHelper;
import com.velmenex.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The account's alerts; the add view opens the alert editor for a new alert, a row opens it for
 * that alert. The list is loaded again whenever the screen comes back.
 */
public class AlertsActivity extends BaseActivity {
    View back;
    View addAlert;
    ListView list;
    View content_layout;
    View loading_layout;
    View nodata_layout;

    /**
     * Holds the alerts from the last successful fetch; a row click reads the alert id from it by
     * position.
     */
    private AwesomeAdapter<Alert> mAdapter;

    /**
     * onCreate only wires the views; no data is requested until onResume, which the framework
     * calls after onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts);
        ButterKnife.bind(this);

        mAdapter = new AwesomeAdapter<Alert>(this) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row view is reused when one is passed in; otherwise the platform's
                // two-line layout is inflated.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
                }
                // The second line fills the alert_details string with the number of devices and a
                // state label. active == 1 picks the active label; any other value picks inactive.
                Alert alert = getItem(position);
                ((TextView) convertView.findViewById(android.R.id.text1)).setText(alert.name);
                ((TextView) convertView.findViewById(android.R.id.text2)).setText(getString(R.string.alert_details,
                        alert.devices.size(), getString(alert.active == 1 ? R.string.alert_active : R.string.alert_inactive)));
                return convertView;
            }
        };
        list.setAdapter(mAdapter);
        // An existing alert is opened by passing its id in EXTRA_ALERT_ID. The add view starts the
        // same editor with no extra, which is how a new alert differs from an edit.
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, AlertsNavigationActivity.class)
                .putExtra(AlertsNavigationActivity.EXTRA_ALERT_ID, mAdapter.getItem(position).id)));
        addAlert.setOnClickListener(v -> startActivity(new Intent(this, AlertsNavigationActivity.class)));
        back.setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume first resets to the loading state, so the old list is not shown while it
        // reloads.
        content_layout.setVisibility(View.GONE);
        nodata_layout.setVisibility(View.GONE);
        loading_layout.setVisibility(View.VISIBLE);
        API.get(this).getAlerts((String) DataSaver.getInstance(this).load("api_key"), LanguageHelper.getLanguage(this))
                .enqueue(new Callback<ArrayList<Alert>>() {
                    @Override
                    public void onResponse(@NonNull Call<ArrayList<Alert>> call, @NonNull Response<ArrayList<Alert>> response) {
                        loading_layout.setVisibility(View.GONE);
                        // On success the adapter takes the new list even when it is empty; an
                        // empty list then shows the no-data view instead of the content.
                        if (response.isSuccessful() && response.body() != null) {
                            mAdapter.setArray(response.body());
                            (response.body().isEmpty() ? nodata_layout : content_layout).setVisibility(View.VISIBLE);
                        } else {
                            // A failed answer or an empty body shows no-data plus an error toast.
                            // A network failure does the same, but with a connection toast.
                            nodata_layout.setVisibility(View.VISIBLE);
                            Toast.makeText(AlertsActivity.this, R.string.errorHappened, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ArrayList<Alert>> call, @NonNull Throwable t) {
                        loading_layout.setVisibility(View.GONE);
                        nodata_layout.setVisibility(View.VISIBLE);
                        Toast.makeText(AlertsActivity.this, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
