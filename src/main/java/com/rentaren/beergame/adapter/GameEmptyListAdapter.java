/*
 * Lists open games as rows that show the round limit, the game number and which of four roles
 * already have a player. updateItems replaces the backing list and refreshes the view. For users
 * who are neither pro nor student, getCount reports three extra rows and getItem fills them with
 * generated games, so the two overrides must stay in step.
 */
package com.rentaren.beergame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentaren.beergame.BeerGameApplication;
import com.rentaren.beergame.R;
import com.rentaren.beergame.data.cls.Game;

import java.util.ArrayList;

public class GameEmptyListAdapter extends ArrayAdapter<Game> {
	private static final int layoutID = R.layout.list_empty_new;
	private Context ctx;

	public GameEmptyListAdapter(Context ctx) {
		super(ctx, layoutID, new ArrayList<Game>());
		this.ctx = ctx;
	}

	/**
	 * Clears before adding, so repeated calls replace the items instead of piling them up.
	 */
	public void updateItems(ArrayList<Game> items) {
		clear();
		addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// grab a view which we can manipulate
		Context context = getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		View item = inflater.inflate(layoutID, parent, false);

		// get ui elements
		TextView txt_maxR = (TextView) item.findViewById(R.id.txt_maxRound);
		TextView txt_id = (TextView) item.findViewById(R.id.txt_gameID);
		TextView txt_roomType = (TextView) item.findViewById(R.id.txt_roomType);

		ImageView img_role_f = (ImageView) item.findViewById(R.id.role_f);
		ImageView img_role_d = (ImageView) item.findViewById(R.id.role_d);
		ImageView img_role_w = (ImageView) item.findViewById(R.id.role_w);
		ImageView img_role_r = (ImageView) item.findViewById(R.id.role_r);

		// All four role icons start faint at 0.2 alpha, and each is raised to full opacity only
		// when that role's player value is above zero.
		img_role_f.setAlpha(.2f);
		img_role_d.setAlpha(.2f);
		img_role_w.setAlpha(.2f);
		img_role_r.setAlpha(.2f);

		txt_maxR.setText(String.valueOf(this.getItem(position).getMaxRound()));
		txt_id.setText("# "+String.valueOf(this.getItem(position).getGameID()));
		if (this.getItem(position).getPlayer_f() > 0)
			img_role_f.setAlpha(1f);
		if (this.getItem(position).getPlayer_d() > 0)
			img_role_d.setAlpha(1f);
		if (this.getItem(position).getPlayer_w() > 0)
			img_role_w.setAlpha(1f);
		if (this.getItem(position).getPlayer_r() > 0)
			img_role_r.setAlpha(1f);
		
		// The room type text is hidden on every row.
		txt_roomType.setVisibility(View.GONE);
		// games over 10 rounds are dimmed for non-pro, non-student users
		 if (!BeerGameApplication.isPro() && !BeerGameApplication.isStudent()&&this.getItem(position).getMaxRound()>10) {
			item.setAlpha(0.7f);
		}
		

		return item;
	}

	
	@Override
	public Game getItem(int position) {

		// Positions below the real count return stored games. Past it, a new Game is built from
		// position plus 56. For example, with 5 real games the extra positions 5, 6 and 7 pass 61,
		// 62 and 63 as the first argument.
		if( position < super.getCount()){
		
			return super.getItem(position);
			
			
		}
		else{
			// placeholder games shown past the real items
			return new Game(position+43+13, 13, false);
		}
		
	}
	
	
	@Override
	public int getCount() {
		// Pro or student users see only the real games; everyone else gets three rows more.
		if( BeerGameApplication.isStudent() || BeerGameApplication.isPro() ){
			return super.getCount();
		}
		else{
			return super.getCount()+3;
		}
	}

}
