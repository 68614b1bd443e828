/*
 * Runs the shared MainActivity after the constructor clears the static Settings2.appEnabled flag,
 * which happens before onCreate runs.
 */
package com.garretra.aaspeedometer.pro;

import android.os.Bundle;

import com.garretra.aaspeedometer.MainActivity;
import com.garretra.aaspeedometer.model.Settings2;

public class AASpeedometerProActivity extends MainActivity {

	public AASpeedometerProActivity(){
		Settings2.appEnabled = false;
	}
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    
    
}
