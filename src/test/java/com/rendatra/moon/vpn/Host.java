package com.rendatra.moon.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import de.blinkt.openvpn.core.OpenVPNService;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The part of Android that Robolectric leaves to its caller, for the tests and the start: it
 * creates the Picasso provider, starts the activities and the service that the app asks for,
 * keeps them in a back stack, and binds OpenVPNService for the app's bindService.
 */
final class Host {
    final Application app = RuntimeEnvironment.getApplication();
    private final OpenVPNService vpnService;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private ActivityController<? extends Activity> resumed;

    Host() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowVpnService.setPrepareResult(null); // the user has allowed this app's VPN before
        Intent bind = new Intent(app, OpenVPNService.class).setAction(OpenVPNService.START_SERVICE);
        // One service instance serves both the binder that bindService gets and every started
        // intent handled in next().
        vpnService = Robolectric.buildService(OpenVPNService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OpenVPNService.class), vpnService.onBind(bind));
    }

    /** Starts an activity in front of the current one, as the system does. */
    <T extends Activity> T start(Intent intent) {
        if (resumed != null) {
            // Pausing the front activity before the new one is set up follows the system's order.
            resumed.pause();
        }
        try {
            // Only explicit intents work here. An intent with no component throws a
            // NullPointerException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            resumed = Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(intent.toString(), e);
        }
        // The newest activity is at the head, so peek() in settle() finds the front one.
        stack.push(resumed);
        @SuppressWarnings("unchecked")
        T activity = (T) resumed.get();
        return activity;
    }

    <T extends Activity> T start(Class<T> type) {
        return start(new Intent(app, type));
    }

    /** Waits for the activity that the app asks for, starts it and the services it asked for. */
    <T extends Activity> T next() {
        // Every started service goes to the single instance with startId 1, whatever component the
        // intent names.
        T activity = start(until(() -> shadowOf(app).getNextStartedActivity()));
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            vpnService.onStartCommand(service, 0, 1);
        }
        settle();
        return activity;
    }

    /** Ends the finished activities and resumes the one that is then in front. */
    void settle() {
        idle();
        // Any finishing activity is removed, not only the front one. Only the resumed one needs a
        // pause first, because the rest were paused when covered.
        stack.removeIf(controller -> {
            if (!controller.get().isFinishing()) {
                return false;
            }
            if (controller == resumed) {
                resumed = null;
                controller.pause();
            }
            controller.stop().destroy();
            return true;
        });
        if (resumed == null && !stack.isEmpty()) {
            resumed = stack.peek().resume();
        }
        // Runs what the resume posted.
        idle();
    }

    /** Pauses the activity in front and ends the service, as when the app's process goes. */
    void stop() {
        if (resumed != null) {
            resumed.pause();
        }
        // Activities are paused, never destroyed, here.
        vpnService.onDestroy();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread, its clock going with real time, until the value is there (not null, not false). */
    static <T> T until(Supplier<T> value) {
        // A 10-second wall-clock deadline. It is checked after a failed poll, so the value gets
        // one last look before the timeout.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            T result = value.get();
            // A Boolean false counts as absent, so a condition can serve as the supplier.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Moves the paused looper's clock by the 10 ms just slept, so delayed posts come due
            // as they would in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** What a screen shows: each visible text and image, with its view id. */
    static String show(View view) {
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
        if (view instanceof TextView) {
            // A TextView is a leaf here, so a Button shows its label.
            return "  " + id + ((TextView) view).getText() + "\n";
        }
        if (view instanceof ImageView) {
            return "  " + id + "[image]\n";
        }
        StringBuilder shown = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown.append(show(((ViewGroup) view).getChildAt(i)));
            }
        }
        return shown.toString();
    }
}
