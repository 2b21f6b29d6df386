package de.blinkt.openvpn;

import java.util.UUID;

/**
 * Replacement for the OpenVPN library's profile: a name, credentials and the remote that
 * ConfigParser read.
 */
public class VpnProfile {
    public String mName;
    public String mUsername;
    public String mPassword;
    public String mServerName;
    public int mServerPort;
    public boolean mUseUdp;
    private final UUID mUuid = UUID.randomUUID();

    public UUID getUUID() {
        return mUuid;
    }
}
