package com.garretra.aaspeedometer;

import android.os.Bundle;

import com.garretra.aaspeedometer.model.Settings2;

/**
 * The free edition's entry, started by EULAActivity and by GPSManager's notification.
 */
public class AASpeedometerFreeActivity extends MainActivity {

	/**
	 * Runs at construction, before onCreate, so the shared flag is already set when the base
	 * activity starts.
	 */
	public AASpeedometerFreeActivity(){
		// The flag is static, so it stays set for the whole process and every later screen shows
		// the banner.
		Settings2.appEnabled = true;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
