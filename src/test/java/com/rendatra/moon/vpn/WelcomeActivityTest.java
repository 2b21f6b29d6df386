/*
 * Tests the splash screen. With a network, it stores the main server's fields in active_info and
 * hands over to the main screen. Without one, it shows a retry button that finishes the splash and
 * starts a new one.
 */
package com.rendatra.moon.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class WelcomeActivityTest extends AppTestBase {

    @Test
    public void theSplashStoresTheMainServerAndOpensTheMainScreen() throws Exception {
        // Clears the stored server, so only the splash can fill it again.
        active.edit().clear().commit();
        WelcomeActivity welcome = host.start(WelcomeActivity.class);
        assertEquals("1.0", welcome.app_version.getText().toString());
        assertTrue(host.next() instanceof MainActivity);
        assertTrue(welcome.isFinishing());

        JSONArray servers = new JSONObject(fetch(StringConst.MAIN_SERVERS)).getJSONArray("list_server");
        // The last entry of the main_server answer is the one expected in active_info.
        JSONObject main = servers.getJSONObject(servers.length() - 1);
        for (String key : new String[] {"ip", "flag", "config", "show_ads", "ads_id_creator", "ads_id_block"}) {
            assertEquals(main.getString(key), active.getString(key, null));
        }
    }

    @Test
    public void withoutNetworkTheSplashOffersARetry() {
        shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        WelcomeActivity welcome = host.start(WelcomeActivity.class);
        assertEquals(View.VISIBLE, welcome.no_network_text.getVisibility());
        assertEquals(View.VISIBLE, welcome.btn_check_connect.getVisibility());

        welcome.btn_check_connect.performClick();
        assertTrue(welcome.isFinishing());
        // Retry finishes this splash and starts a fresh one.
        assertTrue(host.next() instanceof WelcomeActivity);
    }
}
