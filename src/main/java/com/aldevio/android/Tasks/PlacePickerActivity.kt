package com.aldevio.android.Tasks

import android.app.Activity
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AppCompatActivity
import android.widget.TextView

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.gson.Gson
import com.velmenex.R
import com.aldevio.android.fragments.ObjectDetailsFragment

class PlacePickerActivity : AppCompatActivity(), OnMapReadyCallback {

    private lateinit var mMap: GoogleMap

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_picker)

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    /**
     * This callback is triggered when the map is ready to be used.
     * The address under the camera center is resolved whenever the camera stops moving,
     * and the done button returns it to the caller.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        // One instance is shared by both listeners and overwritten on every idle, never reset.
        val placePickerData = PlacePickerData()
        // Runs each time the camera stops moving, so the stored pick always follows the last
        // resting center, not every intermediate frame.
        mMap.setOnCameraIdleListener {
            val center = mMap.cameraPosition.target
            val address = ObjectDetailsFragment.getAddress(this, center.latitude, center.longitude)

            val addressTextView: TextView = findViewById(R.id.addressTv)
            addressTextView.text = address

            placePickerData.latLng = center
            placePickerData.address = address
        }

        val doneButton: FloatingActionButton = findViewById(R.id.done)
        doneButton.setOnClickListener {
            // The done button does nothing until the camera has gone idle at least once with a
            // non-empty address, so a pick with no resolved address is never returned.
            if (placePickerData.address != "") {
                // The result reuses the launching intent and carries the pick as a JSON string of
                // PlacePickerData under ADDRESS_INFO, so the caller must parse it with the same
                // shape.
                intent.putExtra(ADDRESS_INFO, Gson().toJson(placePickerData))
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    companion object {
        const val ADDRESS_INFO = "pickup_address_info"
    }
}
