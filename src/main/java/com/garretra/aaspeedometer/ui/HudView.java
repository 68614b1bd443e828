/*
 * A View subclass that adds only a boolean hud-mode flag, false by default, read and written
 * through a getter and setter.
 */
package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class HudView extends View {

    private boolean hudMode = false;
	
	public HudView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public boolean getHudMode(){
		return hudMode;
	}
	public void setHudMode(boolean hudMode){
		this.hudMode = hudMode;
	}
	
}
