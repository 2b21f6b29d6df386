package de.blinkt.openvpn.core;

import android.util.Log;

import de.blinkt.openvpn.VpnProfile;

import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the OpenVPN library's tunnel thread. A tunnel needs a network device that does not
 * exist here, so it opens none: it reports the states that a tunnel passes through to its profile's
 * remote, holds CONNECTED until it is stopped, then reports NOPROCESS.
 */
public class OpenVPNThreadv3 extends Thread {
    private static volatile IOpenVPNServiceInternal sVpnServer;
    private final IOpenVPNServiceInternal mService;
    private final VpnProfile mProfile;
    private final CountDownLatch mStop = new CountDownLatch(1);

    OpenVPNThreadv3(IOpenVPNServiceInternal service, VpnProfile profile) {
        super("OpenVPNThreadv3");
        mService = service;
        mProfile = profile;
    }

    /** The running tunnel's service, or null when none runs. */
    public static IOpenVPNServiceInternal getVpnServer() {
        return sVpnServer;
    }

    @Override
    public synchronized void start() {
        sVpnServer = mService;
        super.start();
    }

    @Override
    public void run() {
        String remote = mProfile.mServerName + ":" + mProfile.mServerPort + (mProfile.mUseUdp ? " udp" : " tcp");
        Log.i("OpenVPN", "tunnel for " + mProfile.mName + " to " + remote);
        VpnStatus.updateStateString("WAIT", remote, ConnectionStatus.LEVEL_CONNECTING);
        VpnStatus.updateStateString("AUTH", remote, ConnectionStatus.LEVEL_CONNECTING);
        VpnStatus.updateStateString("CONNECTED", remote, ConnectionStatus.LEVEL_CONNECTED);
        awaitStop();
        sVpnServer = null;
        VpnStatus.updateStateString("NOPROCESS", remote, ConnectionStatus.LEVEL_NOTCONNECTED);
    }

    private void awaitStop() {
        while (true) {
            try {
                mStop.await();
                return;
            } catch (InterruptedException ignored) {
            }
        }
    }

    /** Ends the tunnel and waits until it has reported NOPROCESS. */
    void stopProcess() {
        mStop.countDown();
        while (isAlive()) {
            try {
                join();
            } catch (InterruptedException ignored) {
            }
        }
    }
}
