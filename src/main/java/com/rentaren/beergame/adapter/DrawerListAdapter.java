/*
 * Feeds a list whose rows each pair a text label with an icon, both taken from two parallel arrays
 * at the row's position.
 */
package com.rentaren.beergame.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentaren.beergame.R;

public class DrawerListAdapter extends ArrayAdapter<String> {
	  private static final int layoutID = R.layout.list_drawer;

	private Context ctx;
	private String[] listChars;
	private int[] listIconIDs;

	/**
	 * listIconIDs needs at least as many entries as listChars, because the row count comes from
	 * listChars and getView reads both arrays at the same index.
	 */
	public DrawerListAdapter(Context ctx, String[] listChars, int[] listIconIDs) {
		super(ctx, layoutID, listChars);
		this.ctx = ctx;
		this.listChars = listChars;
		this.listIconIDs = listIconIDs;
		// Logs the array's default toString, which is an identity string and not its contents.
		Log.d("-d -DLA", "listChars = "
				+ listChars.toString());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on each call, then fills in the label and the icon for this position.
		LayoutInflater infl = LayoutInflater.from(ctx);
		View view = infl.inflate(layoutID, parent, false);

		// get ui elements
		TextView txt_itemName = (TextView) view
				.findViewById(R.id.drawer_itemName);
		ImageView img_itemIcon = (ImageView) view.findViewById(R.id.drawer_icon);

		String name = this.listChars[position];
		int icon = this.listIconIDs[position];

		txt_itemName.setText(name);
		img_itemIcon.setImageResource(icon);

		return view;
	}

}
