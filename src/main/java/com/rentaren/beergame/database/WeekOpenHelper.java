/*
 * Opens the same "BeerGame.db" file at the same version as DBOpenHelper but only handles
 * table_week. Its onCreate makes only that table, and its onUpgrade drops and rebuilds only that
 * table. It keeps its own static connection, separate from DBOpenHelper's. onCreate runs only for
 * a file that has no version yet, so whichever helper opens the file first decides which tables
 * get created.
 */
package com.rentaren.beergame.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rentaren.beergame.etc.database.DBConfig_Info;
import com.rentaren.beergame.etc.database.DBConfig_Week;

public class WeekOpenHelper  extends SQLiteOpenHelper implements DBConfig_Week{

    public WeekOpenHelper(Context context) {
        super(context, "BeerGame.db", null, DBConfig_Info.DATABSE_VERSION);

    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("-d -WOH","onCreate :" + SQL_CREATE_TABLE_WEEK);
        db.execSQL(SQL_CREATE_TABLE_WEEK);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS table_week");
        onCreate(db);
    }

    private static SQLiteDatabase database;

    /**
     * Reuses the cached connection unless none exists yet or it has been closed, and in that case
     * opens a new writable one.
     */
    public static SQLiteDatabase getDatabase(Context ctx) {
        if (database == null || !database.isOpen()) {
            database = new WeekOpenHelper(ctx).getWritableDatabase();
        }
        return database;
    }
}
