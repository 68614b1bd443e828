/*
 * Runs the shared MainActivity after the constructor clears Settings2.appEnabled and sets
 * Settings2.debugMode, both static flags, before onCreate runs.
 */
package com.garretra.aaspeedometer.trial;

import android.os.Bundle;

import com.garretra.aaspeedometer.MainActivity;
import com.garretra.aaspeedometer.model.Settings2;

public class AASpeedometerTrialActivity extends MainActivity {

	public AASpeedometerTrialActivity(){
		Settings2.appEnabled = false;
		Settings2.debugMode = true; 
	}
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    
    
}
