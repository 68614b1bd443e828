/*
 * Turns coordinates into a multi-line address string with Geocoder. It asks for a single result
 * and joins that result's address lines with newlines.
 */
package com.garretra.middletier.utility;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtils {
    public static String reverseGeocode(Context context, double latitude, double longitude) {
        Geocoder coder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = null;

        try {
            // An IOException is logged and leaves addresses null, which yields "".
            addresses = coder.getFromLocation(latitude, longitude, 1);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        String location = "";

        if ((addresses != null) && (addresses.size() > 0)) {
            Address address = addresses.get(0);

            // The bound is inclusive. A maximum index of 1 gives "line0\nline1" with no trailing
            // newline, and -1 (no lines) skips the loop, giving "".
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (i < address.getMaxAddressLineIndex()) location += address.getAddressLine(i) + "\n";
                else location += address.getAddressLine(i);
            }
        }

        return location;
    }
}
