/*
 * Asks for the VPN permission, then starts OpenVPNService for the extra's profile; unlike the
 * library's launcher, it never prompts for a missing username or password.
 */
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * Replacement for the OpenVPN library's launcher: asks for the system's VPN permission, then
 * starts OpenVPNService for the profile that the extra names.
 */
public class LaunchVPN extends Activity {
    public static final String EXTRA_KEY = "de.blinkt.openvpn.shortcutProfileUUID";
    private static final int START_VPN_PROFILE = 70;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ProfileManager.get(this, getIntent().getStringExtra(EXTRA_KEY)) == null) {
            finish();
            return;
        }
        Intent prompt = VpnService.prepare(this);
        if (prompt == null) {
            onActivityResult(START_VPN_PROFILE, RESULT_OK, null);
        } else {
            startActivityForResult(prompt, START_VPN_PROFILE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            startService(new Intent(this, OpenVPNService.class)
                    .putExtra(EXTRA_KEY, getIntent().getStringExtra(EXTRA_KEY)));
        } else {
            VpnStatus.updateStateString("USER_VPN_PERMISSION_CANCELLED", "", ConnectionStatus.LEVEL_NOTCONNECTED);
        }
        finish();
    }
}
