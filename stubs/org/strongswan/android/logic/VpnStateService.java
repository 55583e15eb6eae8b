/*
 * Stand-in for the VPN app's state service: a bound service that holds the current VPN state and
 * tells registered listeners about every change. The real VPN engine is a device-level host that
 * is not rebuilt here, so starting a profile only walks the states: CONNECTING right away, then
 * CONNECTED on the next main-looper turn; disconnect() goes DISCONNECTING, then DISABLED.
 */
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.strongswan.android.data.VpnProfile;

import java.util.ArrayList;
import java.util.List;

public class VpnStateService extends Service {
    public enum State {
        DISABLED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    /** Told on the main thread after each state change; read the state with getState(). */
    public interface VpnStateListener {
        void stateChanged();
    }

    /** Binder handed to local clients, giving direct access to the service. */
    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<VpnStateListener> mListeners = new ArrayList<>();
    private State mState = State.DISABLED;
    private VpnProfile mProfile;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void registerListener(VpnStateListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(VpnStateListener listener) {
        mListeners.remove(listener);
    }

    public State getState() {
        return mState;
    }

    /** The profile last started, or null if none was. */
    public VpnProfile getProfile() {
        return mProfile;
    }

    /**
     * Starts the given profile, replacing any current one: CONNECTING now, CONNECTED posted to the
     * main looper. Call on the main thread.
     */
    public void connect(VpnProfile profile) {
        mProfile = profile;
        step(State.CONNECTING, State.CONNECTED);
    }

    /** Drops the connection: DISCONNECTING now, DISABLED posted. Does nothing when DISABLED. */
    public void disconnect() {
        if (mState != State.DISABLED) {
            step(State.DISCONNECTING, State.DISABLED);
        }
    }

    /** Sets the first state now and posts the second; a newer step cancels a pending one. */
    private void step(State now, final State next) {
        mHandler.removeCallbacksAndMessages(null);
        setState(now);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setState(next);
            }
        });
    }

    private void setState(State state) {
        mState = state;
        for (VpnStateListener listener : new ArrayList<>(mListeners)) {
            listener.stateChanged();
        }
    }
}
