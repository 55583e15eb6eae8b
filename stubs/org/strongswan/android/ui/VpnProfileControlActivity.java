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

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This stub connects as soon as the service is bound; the real strongSwan control
            // activity first asks the user for VPN permission through VpnService.prepare.
            if (service instanceof VpnStateService.LocalBinder) {
                ((VpnStateService.LocalBinder) service).getService().connect(mProfile);
            }
            unbindService(this);
            finish();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /** An unknown, missing or malformed profile id, or another action, starts nothing. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String id = intent.getStringExtra(EXTRA_VPN_PROFILE_ID);
        if (START_PROFILE.equals(intent.getAction()) && id != null) {
            try {
                mProfile = new VpnProfileDataSource(this).open().getVpnProfile(UUID.fromString(id));
            } catch (IllegalArgumentException e) {
                mProfile = null;
            }
        }
        if (mProfile == null || !bindService(new Intent(this, VpnStateService.class), mConnection, BIND_AUTO_CREATE)) {
            finish();
        }
    }
}
