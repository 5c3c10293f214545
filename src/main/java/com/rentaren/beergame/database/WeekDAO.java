/*
 * Keeps one row per week of play in table_week, keyed by game id (g_id), u_id and week number,
 * using the shared connection from DBOpenHelper. The ids are passed in separately because WeekMsg
 * carries only the week data. Reads build WeekMsg objects from the ten stored values. selectList
 * hands them back sorted by WeekMsg's natural order, and select picks one week out of the same
 * query.
 */
package com.rentaren.beergame.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rentaren.beergame.data.cls.WeekMsg;
import com.rentaren.beergame.etc.database.DBConfig_Week;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeekDAO implements DBConfig_Week {
	private SQLiteDatabase db;

	public WeekDAO(Context ctx) {
		db = DBOpenHelper.getDatabase(ctx);
		db.acquireReference();
	}

	public void close() {
		db.close();

	}

	/**
	 * gID and uID tie the row to a game and a u_id. The row is written even if one already exists
	 * for the same week, and the insert result is not checked.
	 */
	public WeekMsg insert(WeekMsg weekMsg, int gID, int uID) {
		ContentValues cv = new ContentValues();

		cv.put("g_id", gID);
		cv.put("u_id", uID);
		cv.put("week", weekMsg.getWeek());
		cv.put("arrive", weekMsg.getArrive());
		cv.put("stock", weekMsg.getStock());
		cv.put("demand", weekMsg.getDemand());
		cv.put("col_order", weekMsg.getOrder());

		cv.put("currentCost", weekMsg.getCurrentCost());
		cv.put("totalCost", weekMsg.getTotalCost());
		// The marketing value is kept in the column named "sale", and down holds the downstream
		// stock.
		cv.put("sale", weekMsg.getMarketing());
		cv.put("down", weekMsg.getDownStreamStock());
		cv.put("on_order", weekMsg.getOnOrder());

		db.insert("table_week", null, cv);
		return weekMsg;
	}

	/**
	 * The row is found by g_id, u_id and the message's own week. Week is also written back with
	 * the same value, so the row keeps its week. Returns true only if such a row existed.
	 */
	public boolean update(WeekMsg weekMsg, int gID, int uID) {
		ContentValues cv = new ContentValues();

		cv.put("week", weekMsg.getWeek());
		cv.put("arrive", weekMsg.getArrive());
		cv.put("stock", weekMsg.getStock());
		cv.put("demand", weekMsg.getDemand());
		cv.put("col_order", weekMsg.getOrder());
		cv.put("currentCost", weekMsg.getCurrentCost());
		cv.put("totalCost", weekMsg.getTotalCost());
		cv.put("sale", weekMsg.getMarketing());
		cv.put("down", weekMsg.getDownStreamStock());
		cv.put("on_order", weekMsg.getOnOrder());

		String where = "g_id" + " = " + gID + " AND " + "u_id" + " = "
				+ uID + " AND " + "week" + " = " + weekMsg.getWeek();
		return db.update("table_week", cv, where, null) > 0;
	}

	public List<WeekMsg> selectList(int gid, int uid) {

		// Both ids are ints joined straight into the SQL, for example "g_id = 3 AND u_id = 1".
		Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = %s AND %s = %s",
				"table_week", "g_id", gid, "u_id", uid), null);

		List<WeekMsg> weekList = new ArrayList<WeekMsg>();
		while (cursor.moveToNext()) {
			int week = cursor.getInt(cursor.getColumnIndex("week"));
			int arrive = cursor.getInt(cursor.getColumnIndex("arrive"));
			int stock = cursor.getInt(cursor.getColumnIndex("stock"));
			int demand = cursor.getInt(cursor.getColumnIndex("demand"));
			int order = cursor.getInt(cursor.getColumnIndex("col_order"));
			int cc = cursor.getInt(cursor
					.getColumnIndex("currentCost"));
			int tc = cursor.getInt(cursor
					.getColumnIndex("totalCost"));
			int sale = cursor.getInt(cursor.getColumnIndex("sale"));
			int down = cursor.getInt(cursor.getColumnIndex("down"));
			int oo = cursor.getInt(cursor.getColumnIndex("on_order"));

			weekList.add(new WeekMsg(week, arrive, stock, demand, order, cc,
					tc, sale, down, oo));
		}
		// The sort uses WeekMsg's own comparison, because the query has no ORDER BY and rows may
		// come back in any order.
		Collections.sort(weekList);
		cursor.close();
		return weekList;
	}

	/**
	 * Fetches every week for the game and u_id, then filters in Java for week w. For stored weeks
	 * 1, 2 and 3 with w = 2, the first row is read and skipped, the second is built into a
	 * WeekMsg, and the loop stops. Returns null if no row has week w.
	 */
	public WeekMsg select(int gid, int uid, int w) {

		Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = %s AND %s = %s",
				"table_week", "g_id", gid, "u_id", uid), null);

		WeekMsg wmsg = null;
		while (cursor.moveToNext()) {
			int week = cursor.getInt(cursor.getColumnIndex("week"));
			int arrive = cursor.getInt(cursor.getColumnIndex("arrive"));
			int stock = cursor.getInt(cursor.getColumnIndex("stock"));
			int demand = cursor.getInt(cursor.getColumnIndex("demand"));
			int order = cursor.getInt(cursor.getColumnIndex("col_order"));

			int cc = cursor
					.getInt(cursor.getColumnIndex("currentCost"));
			int tc = cursor
					.getInt(cursor.getColumnIndex("totalCost"));

			int sale = cursor.getInt(cursor.getColumnIndex("sale"));
			int down = cursor.getInt(cursor.getColumnIndex("down"));
			int oo = cursor.getInt(cursor.getColumnIndex("on_order"));

			if (week == w) {
				wmsg = new WeekMsg(week, arrive, stock, demand, order, cc, tc,
						sale, down, oo);
				break;
			}

		}
		cursor.close();
		return wmsg;
	}
}
