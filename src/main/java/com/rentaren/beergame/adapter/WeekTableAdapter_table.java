/*
 * Renders one row of weekly figures for each entry in the game's week list, which is the same list
 * handed to the adapter. Rows alternate between two layouts by week parity. WeekTableAdapter_week
 * uses the same rule, so for each week both columns get the same row style. Each row fills nine
 * text cells but hides two of them.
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

public class WeekTableAdapter_table extends ArrayAdapter<WeekMsg> {

	private Context ctx;

	private Game game;

	private static final int layoutID_listWeekTable

	= R.layout.layout_weekmsg_table_col_other_value;

	private static final int layoutID_listWeekTable2

	= R.layout.layout_weekmsg_table_col_other_value2;

	public WeekTableAdapter_table(Context ctx, Game game) {

		super(ctx,

		layoutID_listWeekTable,

		game.getWeekList());

		this.ctx = ctx;

		this.game = game;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInfl = LayoutInflater.from(ctx);
		View view;
		// position indexes the game's week list directly, so it must be below that list's size.
		WeekMsg item = game.getWeekList().get(position);

		// Even weeks use the first layout and odd weeks use the second, so week 4 gets
		// layoutID_listWeekTable and week 5 gets layoutID_listWeekTable2.
		if (item.getWeek() % 2 == 0) {
			view = mInfl.inflate(layoutID_listWeekTable, null, false);
		} else {
			view = mInfl.inflate(layoutID_listWeekTable2, null, false);
		}

		// get ui elements

		TextView col_arrive = (TextView) view.findViewById(R.id.col_arrive);

		TextView col_stock = (TextView) view.findViewById(R.id.col_stock);
		TextView col_demand = (TextView) view.findViewById(R.id.col_demand);
		TextView col_order = (TextView) view.findViewById(R.id.col_order);
		TextView col_currentCost = (TextView) view
				.findViewById(R.id.col_currentCost);
		TextView col_totalCost = (TextView) view
				.findViewById(R.id.col_totalCost);
		TextView col_marketing = (TextView) view
				.findViewById(R.id.col_marketing);
		TextView col_downStream = (TextView) view
				.findViewById(R.id.col_downStream);
		TextView col_onOrder = (TextView) view
				.findViewById(R.id.col_onOrder);

		col_arrive.setText(String.valueOf(item.getArrive()));
		col_stock.setText(String.valueOf(item.getStock()));
		col_demand.setText(String.valueOf(item.getDemand()));
		col_currentCost.setText(String.valueOf(item.getCurrentCost()));
		col_totalCost.setText(String.valueOf(item.getTotalCost()));
		col_marketing.setText(String.valueOf(item.getMarketing()));
		col_downStream.setText(String.valueOf(item.getDownStreamStock()));
		col_onOrder.setText(String.valueOf(item.getOnOrder()));
		col_order.setText(String.valueOf(item.getOrder()));

		// The downstream-stock and on-order cells are filled but hidden, so the row shows the
		// other seven columns.
		col_downStream.setVisibility(View.GONE);
		col_onOrder.setVisibility(View.GONE);

		return view;

	}

}
