/*
 * Stand-in for the VPN app's profile control screen: an invisible activity that starts the
 * profile named by its intent on VpnStateService, then finishes.
 */
package org.strongswan.android.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.VpnStateService;

import java.util.UUID;

public class VpnProfileControlActivity extends Activity {
    public static final String START_PROFILE = "org.strongswan.android.action.START_PROFILE";
    /** The profile's UUID as a string. */
    public static final String EXTRA_VPN_PROFILE_ID = "org.strongswan.android.VPN_PROFILE_ID";

    private VpnProfile mProfile;
    private boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof VpnStateService.LocalBinder) {
                ((VpnStateService.LocalBinder) service).getService().connect(mProfile);
            }
            done();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            done();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && START_PROFILE.equals(intent.getAction())) {
            mProfile = loadProfile(intent.getStringExtra(EXTRA_VPN_PROFILE_ID));
        }
        if (mProfile == null) {
            finish();
            return;
        }
        mBound = bindService(new Intent(this, VpnStateService.class), mConnection, BIND_AUTO_CREATE);
        if (!mBound) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        unbind();
        super.onDestroy();
    }

    /** Looks the profile up by UUID; null for a missing or malformed id or an unknown profile. */
    private VpnProfile loadProfile(String id) {
        if (id == null) {
            return null;
        }
        UUID uuid;
        try {
            uuid = UUID.fromString(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
        VpnProfileDataSource dataSource = new VpnProfileDataSource(this);
        try {
            return dataSource.open().getVpnProfile(uuid);
        } finally {
            dataSource.close();
        }
    }

    private void done() {
        unbind();
        if (!isFinishing()) {
            finish();
        }
    }

    private void unbind() {
        if (mBound) {
            mBound = false;
            unbindService(mConnection);
        }
    }
}
