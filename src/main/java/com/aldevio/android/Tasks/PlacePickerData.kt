/*
 * Pairs a map coordinate with its address text; both start empty.
 */
package com.aldevio.android.Tasks

import com.google.android.gms.maps.model.LatLng

data class PlacePickerData (
    var latLng: LatLng? = null,
    var address: String = ""
)
