package com.solvito.tiku.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvito.tiku.json.LiveVod;

/**
 * The app's database: one row per live-class recording, keyed by vodId.
 */
public class DatabaseUtil extends SQLiteOpenHelper {
    private static final String TABLE = "live_vod";

    public DatabaseUtil(Context context) {
        // Version 1. Raising the number runs onUpgrade.
        super(context, "tiku.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // vodId is the primary key, so there is at most one row per recording.
        db.execSQL("CREATE TABLE " + TABLE + " (vodId TEXT PRIMARY KEY, status TEXT, localPath TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The row of vodId, or a LiveVod whose fields are "" when there is none. */
    public LiveVod queryByVodId(String vodId) {
        LiveVod vod = new LiveVod();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT status, localPath FROM " + TABLE + " WHERE vodId = ?", new String[]{vodId});
        // With the primary key, the first row is the only one.
        if (cursor.moveToFirst()) {
            vod.status = cursor.getString(0);
            vod.localPath = cursor.getString(1);
        }
        cursor.close();
        return vod;
    }

    /** Writes the bean to vodId's row, inserting the row when it is missing. */
    public void UpdateVodId(LiveVod vodBean, String vodId) {
        ContentValues values = new ContentValues();
        values.put("vodId", vodId);
        values.put("status", vodBean.status);
        values.put("localPath", vodBean.localPath);
        // CONFLICT_REPLACE drops the old row and inserts this one, so every column is rewritten
        // from the bean.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
