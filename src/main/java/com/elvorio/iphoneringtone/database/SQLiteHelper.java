/*
 * Stores favourite ringtones in a favourites table, keyed by resource id with a name beside it.
 * Callers construct it, call open to get a writable database, run add, remove, lookup or listing
 * calls, then close. Every query method uses the database field that open sets.
 */
package com.elvorio.iphoneringtone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elvorio.iphoneringtone.model.RingtoneModel;

import java.util.ArrayList;

public class SQLiteHelper {
    SQLiteHandler dbHandler;
    SQLiteDatabase database;

    public SQLiteHelper(Context context) {
        dbHandler = new SQLiteHandler(context);
        Log.e("database Path", context.getDatabasePath("iphone_ringtones.db").getAbsolutePath());
    }

    public void open() {
        database = dbHandler.getWritableDatabase();
    }

    public void close() {
        dbHandler.close();
    }

    public boolean addFavourite(RingtoneModel model) {
        ContentValues values = new ContentValues();
        values.put("resId", model.getResId());
        values.put("name", model.getName());
        // insert returns the new row id, or -1 on failure, so any positive id counts as success.
        return database.insert("favourites", null, values) > 0;
    }

    public boolean removeFavourite(RingtoneModel model) {
        try {
            // Deletes every row with this resource id and returns true if at least one went; no
            // match or an exception returns false.
            int i = database.delete("favourites", "resId=?", new String[]{String.valueOf(model.getResId())});
            if (i > 0) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isFavourite(RingtoneModel model) {
        String query = String.format("SELECT * FROM favourites WHERE resId = '%d'", model.getResId());
        Cursor c = database.rawQuery(query, null);
        if (c != null && c.getCount() > 0) {
            c.close();
            return true;
        } else {
            if (c != null) c.close();
            return false;
        }

    }


    public ArrayList<RingtoneModel> getAllFavourites() {
        ArrayList<RingtoneModel> list = new ArrayList<>();
        Cursor c = database.rawQuery("SELECT * FROM favourites", null);
        while (c.moveToNext()) {
            // Columns are read by position, so this relies on resId being first and name second in
            // the table.
            list.add(new RingtoneModel(c.getInt(0), c.getString(1)));
        }
        c.close();
        return list;
    }
}
