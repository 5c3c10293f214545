/*
 * Supplies the week-number column of a game's week table: one row per entry in the game's week
 * list, showing only the week number. It picks the layout by the same parity rule as
 * WeekTableAdapter_table, so both columns style each week the same way.
 */
package com.rentaren.beergame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rentaren.beergame.R;
import com.rentaren.beergame.data.cls.Game;
import com.rentaren.beergame.data.cls.WeekMsg;

public class WeekTableAdapter_week extends ArrayAdapter<WeekMsg> {

	private Context ctx;

	private Game game;
	
	private static final int layoutID_listWeekweek

	= R.layout.layout_weekmsg_table_col_week_value;

	private static final int layoutID_listWeekweek2

	= R.layout.layout_weekmsg_table_col_week_value2;

	public WeekTableAdapter_week(Context ctx, Game game) {

		super(ctx,

		layoutID_listWeekweek,

		game.getWeekList());

		this.ctx = ctx;

		this.game = game;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInfl = LayoutInflater.from(ctx);
		View view;

		WeekMsg item = game.getWeekList().get(position);

		// Even weeks take the first layout and odd weeks take the variant ending in 2.
		if (item.getWeek() % 2 == 0) {
			view = mInfl.inflate(layoutID_listWeekweek, null, false);
		} else {
			view = mInfl.inflate(layoutID_listWeekweek2, null, false);
		}

		// get ui elements
		TextView col_week = (TextView) view.findViewById(R.id.col_week);
		col_week.setText(String.valueOf(item.getWeek()));

		return view;

	}

}
