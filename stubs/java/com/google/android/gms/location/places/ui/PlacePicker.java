// Stand-in for Google Play services' place picker (play-services-places is not served): not the real
// library. build gives the Intent that asks for a place, and getPlace reads the picked place back from
// the result Intent, as the extras "latitude" and "longitude". Whatever answers that Intent (the real
// picker on a device, the test here) puts them there.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {

    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";

    public static Place getPlace(Intent data, Context context) {
        if (data == null || !data.hasExtra("latitude") || !data.hasExtra("longitude")) {
            return null;
        }
        return new Place(new LatLng(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0)));
    }

    public static class IntentBuilder {

        /**
         * Ignores the activity and never throws, unlike the library's builder, which checks for
         * Google Play services first.
         */
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION_PICK_PLACE);
        }
    }
}
