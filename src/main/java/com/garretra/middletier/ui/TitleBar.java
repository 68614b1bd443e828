/*
 * A LinearLayout that inflates the title_bar layout into itself and fills its title and icon from
 * the barTitle and iconSrc XML attributes. setIconSrc turns a path-like string into a drawable
 * resource id by name. The menu button is exposed only through getMenuButton, so callers can
 * attach their own handlers.
 */
package com.garretra.middletier.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.Ids;
import app.resources.Layout;
import app.resources.Styleable;

public class TitleBar extends LinearLayout
{

	private TextView titleView;
	private ImageView iconView;
	private ImageButton menuButton;
	private Context context;
	
	public TitleBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(Layout.title_bar, null);
		addView(v);
		titleView = (TextView) findViewById(Ids.textViewTitle);
		iconView = (ImageView) findViewById(Ids.imageViewIcon);
		setMenuButton((ImageButton) findViewById(Ids.menuButton));
		
		// Must be assigned before setIconSrc below, which reads it to get the package name and
		// resources.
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

		// The TypedArray is recycled after both attributes have been read.
		ta.recycle();
	}
	
	private void setMenuButton(ImageButton menuButton) {
		this.menuButton = menuButton;
	}

	public ImageButton getMenuButton() {
		return menuButton;
	}

	public void setIcon(int drawableId)
	{
		iconView.setImageResource(drawableId);
	}
	
	public void setIconSrc(String iconSrc)
	{
		// Keeps the text between the last slash and the first dot after it, so
		// "res/drawable/ic_home.png" becomes "ic_home"; a name without a dot makes substring
		// throw.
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
