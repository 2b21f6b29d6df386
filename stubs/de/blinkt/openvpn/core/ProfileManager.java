package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

/**
 * Replacement for the OpenVPN library's profile store: it keeps the temporary profile.
 */
public class ProfileManager {
    private static VpnProfile sTemporaryProfile;

    public static void setTemporaryProfile(Context context, VpnProfile profile) {
        sTemporaryProfile = profile;
    }

    /**
     * Only the temporary profile is found; the library also searches saved profiles.
     */
    public static VpnProfile get(Context context, String uuid) {
        VpnProfile profile = sTemporaryProfile;
        return profile != null && profile.getUUID().toString().equals(uuid) ? profile : null;
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        VpnStatus.setConnectedVPN(null);
    }
}
