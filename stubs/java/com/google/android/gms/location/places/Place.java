// Stand-in for Google Play services' Place (play-services-places is not served): not the real library.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * This is a class holding only a LatLng, whereas the library's Place is an interface.
 */
public class Place {

    private final LatLng latLng;

    public Place(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
