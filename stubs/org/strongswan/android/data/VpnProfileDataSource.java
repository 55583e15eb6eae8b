/*
 * Stand-in for the VPN app's profile store: keeps VpnProfiles in one SQLite table of the app's
 * own database, so a profile written by one screen is read by another and survives restarts.
 * All data sources of an application share one database connection, so one left open is harmless.
 */
package org.strongswan.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class VpnProfileDataSource {
    private static final String TABLE = "vpnprofile";
    private static final String[] COLUMNS = {"_id", "_uuid", "name", "gateway", "username", "password",
            "vpn_type", "flags", "split_tunneling", "selected_apps"};

    /** One helper per application object. */
    private static final Map<Context, SQLiteOpenHelper> HELPERS = new WeakHashMap<>();

    private final Context mContext;
    private SQLiteDatabase mDatabase;

    public VpnProfileDataSource(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Opens the database, creating it on first use. */
    public VpnProfileDataSource open() {
        synchronized (HELPERS) {
            SQLiteOpenHelper helper = HELPERS.get(mContext);
            if (helper == null) {
                helper = new SQLiteOpenHelper(mContext, "vpnprofiles.db", null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + " _uuid TEXT UNIQUE, name TEXT, gateway TEXT, username TEXT, password TEXT,"
                                + " vpn_type TEXT, flags INTEGER, split_tunneling INTEGER, selected_apps INTEGER)");
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                };
                HELPERS.put(mContext, helper);
            }
            mDatabase = helper.getWritableDatabase();
        }
        return this;
    }

    /** The connection is shared with the application's other data sources and stays open. */
    public void close() {
        mDatabase = null;
    }

    /** The profile with the given row id, or null when there is none. */
    public VpnProfile getVpnProfile(long id) {
        return queryOne("_id = ?", String.valueOf(id));
    }

    /** The profile with the given UUID, or null when there is none. */
    public VpnProfile getVpnProfile(UUID uuid) {
        return queryOne("_uuid = ?", uuid.toString());
    }

    /** Stores a new profile with a new random UUID and the next row id; null if that failed. */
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
        return db().update(TABLE, toValues(profile), "_id = ?", new String[]{String.valueOf(profile.getId())}) > 0;
    }

    private SQLiteDatabase db() {
        return mDatabase != null ? mDatabase : open().mDatabase;
    }

    private VpnProfile queryOne(String selection, String arg) {
        try (Cursor cursor = db().query(TABLE, COLUMNS, selection, new String[]{arg}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            VpnProfile profile = new VpnProfile();
            profile.setId(cursor.getLong(0));
            profile.setUUID(UUID.fromString(cursor.getString(1)));
            profile.setName(cursor.getString(2));
            profile.setGateway(cursor.getString(3));
            profile.setUsername(cursor.getString(4));
            profile.setPassword(cursor.getString(5));
            profile.setVpnType(VpnType.valueOf(cursor.getString(6)));
            profile.setFlags(cursor.getInt(7));
            profile.setSplitTunneling(cursor.getInt(8));
            profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.values()[cursor.getInt(9)]);
            return profile;
        }
    }

    private static ContentValues toValues(VpnProfile profile) {
        ContentValues values = new ContentValues();
        values.put("_uuid", profile.getUUID().toString());
        values.put("name", profile.getName());
        values.put("gateway", profile.getGateway());
        values.put("username", profile.getUsername());
        values.put("password", profile.getPassword());
        values.put("vpn_type", profile.getVpnType().name());
        values.put("flags", profile.getFlags());
        values.put("split_tunneling", profile.getSplitTunneling());
        values.put("selected_apps", profile.getSelectedAppsHandling().ordinal());
        return values;
    }
}
