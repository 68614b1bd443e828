/*
 * Dialog for choosing a sound by index from a radio group, and for passing the choice to a
 * listener. The constructor stores the starting value, and initViews inflates the layout, wires
 * every button and checks the radio that matches that value. The first seven radios call
 * selectRingtone with indices 0 to 6, which plays a preview and records the index. The last two
 * radios store Integer.MAX_VALUE or Integer.MIN_VALUE directly and play nothing. OK reports the
 * recorded value and closes the dialog; Cancel only closes it. setListener must be called before
 * OK is tapped, because the OK handler calls the listener directly.
 */
package com.garretra.aaspeedometer.ui;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.garretra.aaspeedometer.R;
import com.garretra.aaspeedometer.model.AppConfig;

public class RingtonePickerDialog extends Dialog {
	private RadioButton ringtoneButton1;
	private RadioButton ringtoneButton2;
	private RadioButton ringtoneButton3;
	private RadioButton ringtoneButton4;
	private RadioButton ringtoneButton5;
	private RadioButton ringtoneButton6;
	private RadioButton ringtoneButton7;
	private RadioButton ringtoneButton100;
	private RadioButton ringtoneButton1000;
	private Button okButton;
	private Button cancelButton;
	/**
	 * Either an index from 0 to 6 or one of the two sentinels, Integer.MAX_VALUE and
	 * Integer.MIN_VALUE; this is the value OK reports.
	 */
	private int selectedRingtone;
	private RingtoneSelectionListener listener;
	public RingtonePickerDialog(Context context,int ringtone, int theme) {
		super(context);
		selectedRingtone = ringtone;
		initViews();
	}

	
	/**
	 * Plays a preview and records the index, but only when the index differs from the current one.
	 * For example, with 2 selected, tapping the fourth radio calls selectRingtone(3), which plays
	 * that sound and stores 3; tapping the same radio again plays nothing.
	 */
	private void selectRingtone(int ringtone){
		if(selectedRingtone != ringtone){
			// AppConfig maps the index to a raw sound resource, which MediaPlayer.create loads and
			// prepares; create returns null if that fails.
			int soundResource = AppConfig.getSoundResource(ringtone);
	        MediaPlayer mp = MediaPlayer.create(getContext(), soundResource);
	        if(mp!=null){
	        	mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	        		public void onCompletion(MediaPlayer player) {
	        			// The player is held only in a local variable, so releasing it here when
	        			// playback finishes is what frees it.
	        			player.release();
	        		}
	        	});
	        	mp.start();
			}
	        // Recorded even when no player could be created, so a sound that fails to play can
	        // still be chosen.
	        selectedRingtone = ringtone;
		}
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_ringtone_picker, null);
		setContentView(view);
		setTitle(R.string.dialogRingtonePicker);
		
		ringtoneButton1 = (RadioButton) view.findViewById(R.id.radioRingtone1);
		ringtoneButton2 = (RadioButton) view.findViewById(R.id.radioRingtone2);
		ringtoneButton3 = (RadioButton) view.findViewById(R.id.radioRingtone3);
		ringtoneButton4 = (RadioButton) view.findViewById(R.id.radioRingtone4);
		ringtoneButton5 = (RadioButton) view.findViewById(R.id.radioRingtone5);
		ringtoneButton6 = (RadioButton) view.findViewById(R.id.radioRingtone6);
		ringtoneButton7 = (RadioButton) view.findViewById(R.id.radioRingtone7);
		ringtoneButton100 = (RadioButton) view.findViewById(R.id.radioRingtone100);
		ringtoneButton1000 = (RadioButton) view.findViewById(R.id.radioRingtone1000);
		
		okButton = (Button) view.findViewById(R.id.buttonOK);
		cancelButton = (Button) view.findViewById(R.id.buttonCancel);
		// Reports whatever is stored at the moment OK is tapped, which is the starting value if
		// nothing was changed.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRingtoneChosen(selectedRingtone);
				RingtonePickerDialog.this.dismiss();				
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RingtonePickerDialog.this.dismiss();
			}
		});
		// The first seven radios map to indices 0 to 6, one less than the number in their field
		// name.
		ringtoneButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectRingtone(0);				
			}
		});
		
		ringtoneButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectRingtone(1);			
			}
		});
		
		ringtoneButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectRingtone(2);		
			}
		});
		
		ringtoneButton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectRingtone(3);			
			}
		});
		
		ringtoneButton5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectRingtone(4);			
			}
		});
		
		ringtoneButton6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectRingtone(5);			
			}
		});
		
		ringtoneButton7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectRingtone(6);			
			}
		});
		
		// These two handlers bypass selectRingtone, so choosing them plays no preview.
		ringtoneButton100.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedRingtone = Integer.MAX_VALUE;			
			}
		});
		
		ringtoneButton1000.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedRingtone = Integer.MIN_VALUE;		
				
			}
		});
		
		// setChecked does not fire the click listeners, so opening the dialog plays no sound.
		if(selectedRingtone==0){
			ringtoneButton1.setChecked(true);
		}else if(selectedRingtone==1){
			ringtoneButton2.setChecked(true);
		}else if(selectedRingtone==2){
			ringtoneButton3.setChecked(true);
		}
		else if(selectedRingtone==3){
			ringtoneButton4.setChecked(true);
		}
		else if(selectedRingtone==4){
			ringtoneButton5.setChecked(true);
		}
		else if(selectedRingtone==5){
			ringtoneButton6.setChecked(true);
		}
		else if(selectedRingtone==6){
			ringtoneButton7.setChecked(true);
		}
		else if(selectedRingtone==Integer.MAX_VALUE){
			ringtoneButton100.setChecked(true);
		}
		else if(selectedRingtone==Integer.MIN_VALUE){
			ringtoneButton1000.setChecked(true);
		}else{
			selectedRingtone = Integer.MIN_VALUE;
			ringtoneButton1000.setChecked(true);
		}
	}	
	public void setListener(RingtoneSelectionListener listener){
		this.listener = listener;
	}
	
	/**
	 * Gets the stored value when OK is tapped.
	 */
	public interface RingtoneSelectionListener{
		public void onRingtoneChosen(int value);
	}
}
