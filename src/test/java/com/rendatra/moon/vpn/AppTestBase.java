package com.rendatra.moon.vpn;

import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Each test runs the app in a fresh host, with the stored main server; AsyncTasks run in turn. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String CONFIG = "client\ndev tun\n# main server\nremote 127.0.0.1 1194\n<ca>\nca text\n</ca>\n";
    Host host;
    SharedPreferences active;

    @Before
    public void startHost() {
        // doInBackground runs inline inside execute(), while onPostExecute still waits until the
        // main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host = new Host();
        active = host.app.getSharedPreferences("active_info", 0);
        // The config has one remote outside the comment and a closed <ca> block, so it parses. The
        // flag URL needs the API server at API_BASE.
        active.edit().putString("config", CONFIG).putString("flag", StringConst.API_BASE + "flags/de.png")
                .putString("show_ads", "none").commit();
    }

    @After
    public void stopHost() {
        host.stop();
    }

    /** Taps connect on a new main screen and lets the host run what the app asks for. */
    MainActivity connect() {
        MainActivity main = host.start(MainActivity.class);
        main.connect_btn.performClick();
        host.next();
        // Tests take state "2" as connected. until() gives up after 10 seconds.
        Host.until(() -> main.connection_state.equals("2"));
        return main;
    }

    String text(int id) {
        return host.app.getString(id);
    }

    /** The last line that the app logged under the tag. */
    static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Throws if nothing was logged under the tag.
        return logs.get(logs.size() - 1).msg;
    }

    static String fetch(String url) throws IOException {
        // A blocking read on the test thread. It fails with an IOException when nothing answers at
        // the URL.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
