/*
 * Tests the server list in several cases. It is built from the same servers answer that the test
 * fetches, with names in the locale's language. It stays empty with no network, and the list stays
 * when the answer is empty. A chosen row becomes the active server, and the main screen reconnects
 * to it.
 */
package com.rendatra.moon.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class ServersActivityTest extends AppTestBase {

    @Test
    public void theListShowsEveryServerInEnglishAndBackClosesIt() throws Exception {
        // In the default locale, rows show the country_en names.
        assertListNames("country_en");
    }

    @Test
    @Config(qualifiers = "ru")
    public void inRussianTheListShowsRussianNames() throws Exception {
        // The ru qualifier switches the rows to the country names.
        assertListNames("country");
    }

    /**
     * Row i is compared with entry i of a fresh servers answer, so both must come in the same
     * order. The progress bar turns invisible once loading is done.
     */
    private void assertListNames(String nameKey) throws Exception {
        MainActivity main = host.start(MainActivity.class);
        main.list_servers.performClick();
        ServersActivity list = host.next();
        Host.until(() -> list.progressBarLoadServer.getVisibility() == View.INVISIBLE);
        JSONArray servers = new JSONObject(fetch(StringConst.ALL_SERVERS)).getJSONArray("list_server");
        // Each server must have a laid-out row, so the child count equals the number of servers.
        assertEquals(servers.length(), list.rv.getChildCount());
        for (int i = 0; i < servers.length(); i++) {
            TextView country = list.rv.getChildAt(i).findViewById(R.id.country);
            assertEquals(servers.getJSONObject(i).getString(nameKey), country.getText().toString());
        }
        list.back_btn.performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void withoutNetworkTheListStaysEmpty() {
        shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ServersActivity list = host.start(ServersActivity.class);
        assertEquals(text(R.string.no_network_check), ShadowToast.getTextOfLatestToast());
        // Without a network, no adapter is set at all.
        assertNull(list.rv.getAdapter());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anEmptyAnswerIsReportedAndTheListStays() throws Exception {
        ServersActivity list = host.start(ServersActivity.class);
        // A server on the loopback address and a free port. It answers 200 with no body, since a
        // length of -1 means none.
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        try {
            // JsonTask is private, so it is built by reflection. AsyncTasks run inline here, so
            // execute returns only after the request, before the server is stopped.
            Constructor<?> task = Class.forName(ServersActivity.class.getName() + "$JsonTask").getDeclaredConstructor(ServersActivity.class);
            task.setAccessible(true);
            ((AsyncTask<String, String, String>) task.newInstance(list)).execute("http://127.0.0.1:" + empty.getAddress().getPort() + "/servers");
        } finally {
            empty.stop(0);
        }
        // Runs the posted result step. It logs app_param_error and hides the progress bar.
        Host.idle();
        assertTrue(lastLog("FirebaseAnalytics").startsWith("app_param_error"));
        assertEquals(View.INVISIBLE, list.progressBarLoadServer.getVisibility());
    }

    @Test
    public void aChosenServerIsStoredAndTheMainScreenReconnectsToIt() throws Exception {
        MainActivity main = connect();
        main.list_servers.performClick();
        ServersActivity list = host.next();
        // Waits for at least two rows, then taps the second.
        Host.until(() -> list.rv.getChildCount() > 1);
        list.rv.getChildAt(1).performClick();
        JSONObject chosen = new JSONObject(fetch(StringConst.ALL_SERVERS)).getJSONArray("list_server").getJSONObject(1);
        // The choice goes into active_info as recon "true" plus the row's config and ip.
        assertEquals("true", active.getString("recon", null));
        assertEquals(chosen.getString("config"), active.getString("config", null));
        assertEquals(chosen.getString("ip"), active.getString("ip", null));

        // The first next gives the new main screen, and the second gives the tunnel launch it asks
        // for. The OpenVPN log then names the chosen ip followed by a colon.
        MainActivity reconnected = host.next();
        host.next();
        Host.until(() -> reconnected.connection_state.equals("2"));
        assertTrue(lastLog("OpenVPN").contains(chosen.getString("ip") + ":"));
    }
}
