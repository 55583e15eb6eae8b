/*
 * Stand-in for the VPN app's profile: a plain holder for one connection's settings, persisted by
 * VpnProfileDataSource.
 */
package org.strongswan.android.data;

import java.util.UUID;

public class VpnProfile {
    /** Which apps are routed through the tunnel. Stored by ordinal, so keep the order. */
    public enum SelectedAppsHandling {
        SELECTED_APPS_DISABLE,
        SELECTED_APPS_EXCLUDE,
        SELECTED_APPS_ONLY
    }

    private long mId = -1;
    private UUID mUUID;
    private String mName, mGateway, mUsername, mPassword;
    private VpnType mVpnType;
    private Integer mFlags, mSplitTunneling;
    private SelectedAppsHandling mSelectedAppsHandling = SelectedAppsHandling.SELECTED_APPS_DISABLE;

    /** Database row id, -1 until the profile is inserted. */
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    /** Stable identifier, assigned on insert. */
    public UUID getUUID() {
        return mUUID;
    }

    public void setUUID(UUID uuid) {
        mUUID = uuid;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getGateway() {
        return mGateway;
    }

    public void setGateway(String gateway) {
        mGateway = gateway;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public VpnType getVpnType() {
        return mVpnType;
    }

    public void setVpnType(VpnType type) {
        mVpnType = type;
    }

    public Integer getFlags() {
        return mFlags;
    }

    public void setFlags(Integer flags) {
        mFlags = flags;
    }

    public Integer getSplitTunneling() {
        return mSplitTunneling;
    }

    public void setSplitTunneling(Integer splitTunneling) {
        mSplitTunneling = splitTunneling;
    }

    public SelectedAppsHandling getSelectedAppsHandling() {
        return mSelectedAppsHandling;
    }

    public void setSelectedAppsHandling(SelectedAppsHandling handling) {
        mSelectedAppsHandling = handling;
    }
}
