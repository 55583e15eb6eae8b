/*
 * Stand-in for the VPN app's profile store: keeps VpnProfiles in one SQLite table of the app's
 * own database, so a profile written by one screen is read by another and survives restarts.
 * Each data source opens its own helper (no static state), so leaving one open is harmless and
 * every Application instance (e.g. each Robolectric test) sees its own database file.
 */
package org.strongswan.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.UUID;

public class VpnProfileDataSource {
    private static final String DATABASE_NAME = "vpnprofiles.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "vpnprofile";

    private static final String KEY_ID = "_id";
    private static final String KEY_UUID = "_uuid";
    private static final String KEY_NAME = "name";
    private static final String KEY_GATEWAY = "gateway";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_VPN_TYPE = "vpn_type";
    private static final String KEY_FLAGS = "flags";
    private static final String KEY_SPLIT_TUNNELING = "split_tunneling";
    private static final String KEY_SELECTED_APPS = "selected_apps";

    private static final String[] ALL_COLUMNS = {KEY_ID, KEY_UUID, KEY_NAME, KEY_GATEWAY,
            KEY_USERNAME, KEY_PASSWORD, KEY_VPN_TYPE, KEY_FLAGS, KEY_SPLIT_TUNNELING,
            KEY_SELECTED_APPS};

    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " ("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_UUID + " TEXT UNIQUE, "
            + KEY_NAME + " TEXT, "
            + KEY_GATEWAY + " TEXT, "
            + KEY_USERNAME + " TEXT, "
            + KEY_PASSWORD + " TEXT, "
            + KEY_VPN_TYPE + " TEXT, "
            + KEY_FLAGS + " INTEGER, "
            + KEY_SPLIT_TUNNELING + " INTEGER, "
            + KEY_SELECTED_APPS + " INTEGER);";

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    private final Context mContext;
    private DatabaseHelper mHelper;
    private SQLiteDatabase mDatabase;

    public VpnProfileDataSource(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Opens the database (created on first use). Returns this for chaining. */
    public VpnProfileDataSource open() {
        if (mDatabase == null || !mDatabase.isOpen()) {
            if (mHelper == null) {
                mHelper = new DatabaseHelper(mContext);
            }
            mDatabase = mHelper.getWritableDatabase();
        }
        return this;
    }

    /** Closes this data source's connection; it may be opened again later. */
    public void close() {
        if (mHelper != null) {
            mHelper.close();
            mHelper = null;
        }
        mDatabase = null;
    }

    /** Returns the profile with the given row id, or null when there is none. */
    public VpnProfile getVpnProfile(long id) {
        return queryOne(KEY_ID + " = ?", String.valueOf(id));
    }

    /** Returns the profile with the given UUID, or null when there is none. */
    public VpnProfile getVpnProfile(UUID uuid) {
        return uuid == null ? null : queryOne(KEY_UUID + " = ?", uuid.toString());
    }

    /**
     * Stores a new profile. It gets a fresh random UUID and the row id picked by the database.
     * Returns the profile, or null if the insert failed.
     */
    public VpnProfile insertProfile(VpnProfile profile) {
        profile.setUUID(UUID.randomUUID());
        long id = db().insert(TABLE, null, toValues(profile));
        if (id < 0) {
            return null;
        }
        profile.setId(id);
        return profile;
    }

    /** Writes the profile back to the row with its id. Returns whether a row was changed. */
    public boolean updateVpnProfile(VpnProfile profile) {
        ContentValues values = toValues(profile);
        if (profile.getUUID() == null) {
            values.remove(KEY_UUID);
        }
        return db().update(TABLE, values, KEY_ID + " = ?",
                new String[]{String.valueOf(profile.getId())}) > 0;
    }

    private SQLiteDatabase db() {
        return open().mDatabase;
    }

    private VpnProfile queryOne(String selection, String arg) {
        try (Cursor cursor = db().query(TABLE, ALL_COLUMNS, selection, new String[]{arg},
                null, null, null)) {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        }
    }

    private static ContentValues toValues(VpnProfile profile) {
        ContentValues values = new ContentValues();
        values.put(KEY_UUID, profile.getUUID() != null ? profile.getUUID().toString() : null);
        values.put(KEY_NAME, profile.getName());
        values.put(KEY_GATEWAY, profile.getGateway());
        values.put(KEY_USERNAME, profile.getUsername());
        values.put(KEY_PASSWORD, profile.getPassword());
        values.put(KEY_VPN_TYPE, profile.getVpnType() != null ? profile.getVpnType().name() : null);
        values.put(KEY_FLAGS, profile.getFlags());
        values.put(KEY_SPLIT_TUNNELING, profile.getSplitTunneling());
        values.put(KEY_SELECTED_APPS, profile.getSelectedAppsHandling().ordinal());
        return values;
    }

    private static VpnProfile fromCursor(Cursor cursor) {
        VpnProfile profile = new VpnProfile();
        profile.setId(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID)));
        String uuid = string(cursor, KEY_UUID);
        profile.setUUID(uuid != null ? UUID.fromString(uuid) : null);
        profile.setName(string(cursor, KEY_NAME));
        profile.setGateway(string(cursor, KEY_GATEWAY));
        profile.setUsername(string(cursor, KEY_USERNAME));
        profile.setPassword(string(cursor, KEY_PASSWORD));
        String type = string(cursor, KEY_VPN_TYPE);
        profile.setVpnType(type != null ? VpnType.valueOf(type) : null);
        profile.setFlags(integer(cursor, KEY_FLAGS));
        profile.setSplitTunneling(integer(cursor, KEY_SPLIT_TUNNELING));
        Integer apps = integer(cursor, KEY_SELECTED_APPS);
        VpnProfile.SelectedAppsHandling[] handlings = VpnProfile.SelectedAppsHandling.values();
        if (apps != null && apps >= 0 && apps < handlings.length) {
            profile.setSelectedAppsHandling(handlings[apps]);
        }
        return profile;
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static Integer integer(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }
}
