/*
 * Preference whose row is inflated from ringtone_preference and whose click opens a
 * RingtonePickerDialog. The dialog receives the stored ringtone code, or Integer.MIN_VALUE when
 * none is stored, together with the speed limit that matches this preference's key. The dialog
 * reports the choice back through onRingtoneChosen, which persists it as an int.
 */
package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garretra.aaspeedometer.R;
import com.garretra.aaspeedometer.model.Settings2;

public class RingtonePreference extends Preference implements
		Preference.OnPreferenceClickListener , RingtonePickerDialog.RingtoneSelectionListener{

	
	private RingtonePickerDialog dialog;
	
	public RingtonePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RingtonePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onRingtoneChosen(int ringToneCode) {
		// Saved under this preference's key, so the next dialog opens with this code.
		this.persistInt(ringToneCode);
	}

	protected void showRingtoneDialog(Bundle state) {
		String key = this.getKey();
		int speedLimit = 0;
		 
		// Keys other than the two named here all take the third speed limit.
		if (key.equals("speedLimit1RingTonePref"))
			speedLimit = Settings2.getSpeedLimit1();
		else 
			if (key.equals("speedLimit2RingTonePref"))
				speedLimit = Settings2.getSpeedLimit2();
			else 
				speedLimit = Settings2.getSpeedLimit3();
		
		
		dialog = new RingtonePickerDialog(this
				.getContext(), this.getPersistedInt(Integer.MIN_VALUE), speedLimit);
		dialog.setListener(this);
		dialog.show();
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		RelativeLayout layout = null;

		try {
			LayoutInflater mInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			layout = (RelativeLayout) mInflater.inflate(
					R.layout.ringtone_preference, parent, false);

		} catch (Exception e) {

		}

		// The preference registers itself as its own click listener whenever its view is created.
		this.setOnPreferenceClickListener(this);
		return layout;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		showRingtoneDialog(null);

		// Returning false reports the click as not handled, so the preference's default click
		// handling still runs.
		return false;
	}

}
