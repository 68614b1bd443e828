/*
 * Shows a notice dialog until a boolean stored under preferenceKey in the default
 * SharedPreferences becomes true. Callers set the title and message, then call a show method; show
 * and showWithColor both pass through to showWithTheme, which reads the flag, builds the
 * AlertDialog and writes the flag from the OK handler. With alwaysSave false the flag is written
 * only when the inflated checkbox is ticked. With alwaysSave true the checkbox view is left out
 * and any OK press stores the flag.
 */
package com.garretra.middletier.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import app.resources.Color;
import app.resources.Ids;
import app.resources.Layout;
import app.resources.Style;

public class DoNotShowAgainDialog
{
	private String message;
	private String title;
	private String preferenceKey;
	private Context context;
	/**
	 * When true, the first OK press suppresses the dialog from then on, and no checkbox is
	 * offered.
	 */
	private boolean alwaysSave;
	
	private DialogInterface.OnClickListener positiveListener;
	
	public DoNotShowAgainDialog(String preferenceKey, Context context, boolean alwaysSave)
	{
		super();
		this.alwaysSave = false;
		this.positiveListener=null;
		
		this.preferenceKey = preferenceKey;
		this.context = context;
		this.alwaysSave = alwaysSave;
	}
	
	public void setMessage(String message)
	{
		this.message = message;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public void show(boolean cancelable)
	{
		int accentColor = context.getResources().getColor(Color.emerald_color);
		showWithColor(cancelable,accentColor);
	}
	
	public void showWithColor(boolean cancelable, int accentColor)
	{
		showWithTheme(cancelable,accentColor,Style.AppCompatLightEmeraldDialog);
	}
	
	public void showWithTheme(boolean cancelable, int accentColor, int styleResId)
	{
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key reads as false, so the dialog appears until some OK press has stored the
		// flag.
		boolean doNotShowAgain = sp.getBoolean(preferenceKey, false);
		
		if(!doNotShowAgain)
		{
			View dnsagainView = View.inflate(context, Layout.do_not_show_again, null);
				
			// The checkbox is looked up even when alwaysSave leaves its view unused, because the
			// click handler below captures it.
			final CheckBox checkBox = (CheckBox) dnsagainView.findViewById(Ids.checkBoxDoNotShowAgain);
			
			AlertDialog.Builder builder = new  
			 AlertDialog.Builder(context,styleResId);
		     builder.setTitle(title);
		     builder.setMessage(message);
		     builder.setCancelable(cancelable);
		     
		     if(!alwaysSave)
		     {
		      	 builder.setView(dnsagainView);
		     }
		     
		      builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                                          	    
		            if(!alwaysSave)
		            {
		              if (checkBox.isChecked()) {
						SharedPreferences.Editor spe = sp.edit();
						spe.putBoolean(preferenceKey, true);
						// commit writes synchronously, so the flag is stored before the caller's
						// listener runs.
						spe.commit();
					 }
		             
		              if(positiveListener!=null)
		      		  {
		      		    positiveListener.onClick(dialog, which);
		      		  }
		            } else
		            {
		            	SharedPreferences.Editor spe = sp.edit();
						spe.putBoolean(preferenceKey, true);
						spe.commit();
						if(positiveListener!=null)
			      		{
			      		 positiveListener.onClick(dialog, which);
			      		}
		            }
		            
		      	    dialog.dismiss();     
		            }
		        });
		     
		     AlertDialog dialog = builder.create();
	   	     dialog.show();    
		}
	}
}
