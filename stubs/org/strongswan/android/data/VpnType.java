/*
 * Stand-in for the VPN app's profile type: the authentication schemes a profile can use.
 * Stored by name in the profile database.
 */
package org.strongswan.android.data;

public enum VpnType {
    IKEV2_EAP,
    IKEV2_CERT,
    IKEV2_CERT_EAP,
    IKEV2_EAP_TLS
}
