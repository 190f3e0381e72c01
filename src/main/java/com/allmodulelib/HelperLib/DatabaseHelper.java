package com.allmodulelib.HelperLib;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltaro.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The app's SQLite database. On creation it makes the state table and fills it from the
 * states file shipped as the raw resource R.raw.states.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "allmodule.db";
    private static final int DATABASE_VERSION = 1;

    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + HelperConstants.STATE_LIST
                + " (id INTEGER PRIMARY KEY, code TEXT, name TEXT)");
        loadStates(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + HelperConstants.STATE_LIST);
        onCreate(db);
    }

    /**
     * Inserts every line of the states file (header "id,code,name", then one state a line).
     * A file that cannot be read throws, so onCreate fails and is tried again on next open.
     */
    private void loadStates(SQLiteDatabase db) {
        try (InputStream in = context.getResources().openRawResource(R.raw.states);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line = reader.readLine(); // header
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] parts = line.split(",", 3);
                ContentValues values = new ContentValues();
                values.put("id", Integer.parseInt(parts[0].trim()));
                values.put("code", parts[1].trim());
                values.put("name", parts[2].trim());
                db.insertOrThrow(HelperConstants.STATE_LIST, null, values);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the states file", e);
        }
    }
}
