/*
 * Measures a path drawn by tapping the map. Once the map is ready, each tap appends the tapped
 * point to a list and redraws one polyline through all the points. The label then shows the summed
 * geodesic length in kilometres. Points are only ever added.
 */
package com.aldevio.android;

import android.os.Bundle;
import android.widget.TextView;

import com.aldevio.android.base.BaseActivity;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.velmenex.R;

import java.util.ArrayList;

// A map on which each tap adds a point to a path; the path's total length is shown
public class RulerActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ruler);
        findViewById(R.id.imageView_back).setOnClickListener(v -> onBackPressed());
        final TextView distance = (TextView) findViewById(R.id.textView_distance);
        // Starting at 0.0 gives the label a distance before the map loads and before any tap.
        distance.setText(getString(R.string.ruler_distance, 0.0));

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map -> {
            final ArrayList<LatLng> points = new ArrayList<>();
            final Polyline path = map.addPolyline(new PolylineOptions());
            map.setOnMapClickListener(latLng -> {
                points.add(latLng);
                path.setPoints(points);
                // SphericalUtil.computeLength returns metres along great-circle segments, so
                // dividing by 1000 gives kilometres. One point gives 0, and two taps 1500 m apart
                // show 1.5.
                distance.setText(getString(R.string.ruler_distance, SphericalUtil.computeLength(points) / 1000));
            });
        });
    }
}
