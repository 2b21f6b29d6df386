package com.rendatra.moon.vpn;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here: the manifest's launcher activity first, then
 * each screen that the app opens until the main screen is up, printing what each one shows.
 * Not part of the test run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Host host = new Host();
        // The manifest's launcher intent. If there is none, start() throws.
        Activity screen = host.start(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
        // Stops at the first MainActivity. Each next() waits up to 10 seconds for a screen.
        while (true) {
            System.out.println("== " + screen.getClass().getSimpleName() + "\n" + Host.show(screen.getWindow().getDecorView()));
            if (screen instanceof MainActivity) {
                break;
            }
            screen = host.next();
        }
        host.stop();
    }
}
