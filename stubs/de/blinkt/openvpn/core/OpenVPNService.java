/*
 * Runs OpenVPNThreadv3 for the started profile after stopping any earlier one; unlike the
 * library's service, it never establishes a tun interface.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;

/**
 * Replacement for the OpenVPN library's service: started for a profile it runs the tunnel's
 * stand-in (OpenVPNThreadv3); bound with START_SERVICE it hands out the binder that stops it.
 */
public class OpenVPNService extends VpnService {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    private OpenVPNThreadv3 mTunnel;

    private final IOpenVPNServiceInternal.Stub mBinder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            return OpenVPNService.this.stopVPN();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return START_SERVICE.equals(intent.getAction()) ? mBinder : super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = intent == null ? null : ProfileManager.get(this, intent.getStringExtra(LaunchVPN.EXTRA_KEY));
        if (profile != null) {
            stopVPN();
            VpnStatus.setConnectedVPN(profile.getUUID().toString());
            mTunnel = new OpenVPNThreadv3(mBinder, profile);
            mTunnel.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopVPN();
        super.onDestroy();
    }

    private synchronized boolean stopVPN() {
        if (mTunnel == null) {
            return false;
        }
        mTunnel.stopProcess();
        mTunnel = null;
        return true;
    }
}
