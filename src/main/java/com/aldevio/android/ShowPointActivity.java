/*
 * Places a single marker at coordinates the user types. The Show button gets its listener only
 * once the map is ready, so until then it does nothing. It parses both fields and rejects
 * latitudes outside -90..90 or longitudes outside -180..180. It then replaces the previous marker
 * and moves the camera to the new point without animation.
 */
package com.aldevio.android;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.aldevio.android.base.BaseActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velmenex.R;

// Latitude and longitude typed in; Show puts a marker there and moves the camera to it
public class ShowPointActivity extends BaseActivity {

    /**
     * The marker now on the map, or null before the first valid point; keeping it lets each new
     * point replace the marker instead of adding one.
     */
    private Marker mMarker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_point);
        findViewById(R.id.imageView_back).setOnClickListener(v -> onBackPressed());
        final EditText latitude = (EditText) findViewById(R.id.editText_latitude);
        final EditText longitude = (EditText) findViewById(R.id.editText_longitude);

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map ->
                findViewById(R.id.button_show).setOnClickListener(v -> {
                    double lat;
                    double lng;
                    try {
                        lat = Double.parseDouble(latitude.getText().toString());
                        lng = Double.parseDouble(longitude.getText().toString());
                    } catch (NumberFormatException e) {
                        // If either field fails to parse, both become NaN, so one bad field
                        // rejects the whole input.
                        lat = lng = Double.NaN;
                    }
                    // NaN fails both range checks, so an empty or unreadable value lands here too
                    if (!(lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180)) {
                        Toast.makeText(this, R.string.point_wrong, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    LatLng point = new LatLng(lat, lng);
                    // Removing the old marker first keeps at most one on the map: showing 10,20
                    // and then 30,40 leaves only the marker at 30,40.
                    if (mMarker != null) {
                        mMarker.remove();
                    }
                    mMarker = map.addMarker(new MarkerOptions().position(point));
                    map.moveCamera(CameraUpdateFactory.newLatLng(point));
                }));
    }
}
