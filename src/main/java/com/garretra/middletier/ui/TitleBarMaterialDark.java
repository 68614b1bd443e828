/*
 * Inflates the title_bar_material_dark layout into itself, with no menu button, and fills its
 * title and icon from the barTitle and iconSrc attributes of the TitleBar styleable. setIconSrc
 * turns a path-like string into a drawable resource id by name.
 */
package com.garretra.middletier.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.Ids;
import app.resources.Layout;
import app.resources.Styleable;

public class TitleBarMaterialDark extends LinearLayout
{

	private TextView titleView;
	private ImageView iconView;
	private Context context;
	
	public TitleBarMaterialDark(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(Layout.title_bar_material_dark, null);
		addView(v);
		titleView = (TextView) findViewById(Ids.textViewTitle);
		iconView = (ImageView) findViewById(Ids.imageViewIcon);
		
		// Must be set before setIconSrc below, which uses it to look up the package and resources.
		this.context = context;
		
		TypedArray ta = getContext().obtainStyledAttributes(attrs, Styleable.com_garretra_middletier_ui_TitleBar);
		
		String title = ta.getString(Styleable.com_garretra_middletier_ui_TitleBar_barTitle);
		if (title != null) {
			setTitle(title);
		}
		
		String iconSrc = ta.getString(Styleable.com_garretra_middletier_ui_TitleBar_iconSrc);
		if (iconSrc != null) {
			setIconSrc(iconSrc);
		}

		ta.recycle();
	}

	
	public void setIcon(int drawableId)
	{
		iconView.setImageResource(drawableId);
	}
	
	public void setIconSrc(String iconSrc)
	{
		// Keeps the text between the last slash and the next dot, so "res/drawable/ic_home.png"
		// becomes "ic_home"; without a dot, substring throws.
		String drawableName = iconSrc.substring(iconSrc.lastIndexOf("/")+1);
		drawableName = drawableName.substring(0,drawableName.indexOf("."));
		String pkg = context.getApplicationContext().getPackageName(); 
		// getIdentifier returns 0 when no drawable has that name.
		int id = context.getApplicationContext().getResources().getIdentifier(drawableName, "drawable", pkg);
		setIcon(id);
	}
	
	public void setTitle(String title)
	{
		titleView.setText(title);
	}
}
