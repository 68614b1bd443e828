/*
 * Binds each row of a session list to the session_list_row layout, reading the "Name" and "Title"
 * entries of the row's map into two text views, with a missing entry shown as empty text.
 */
package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garretra.aaspeedometer.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionAdapter extends SimpleAdapter
{
	private Context context;

	public SessionAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
	{
		super(context, data, resource, from, to);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A row is inflated only when no recycled view is passed in; a recycled view already
			// holds this layout and its two text views.
			convertView = inflater.inflate(R.layout.session_list_row, null);
		}

		// The cast requires every row map to be a HashMap with String values; a map of another
		// class throws ClassCastException here.
		HashMap<String, String> map = (HashMap<String, String>) getItem(position);

		String name = map.get("Name");
		String title = map.get("Title");
		if (title == null)
			title = "";
		if (name == null)
			name = "";

		TextView textTitle = (TextView) convertView.findViewById(R.id.text2);
		TextView textName = (TextView) convertView.findViewById(R.id.text1);
		textTitle.setText(title);
		textName.setText(name);

		return convertView;

	}

}
