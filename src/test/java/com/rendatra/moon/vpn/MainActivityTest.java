/*
 * Drives MainActivity through Host, which starts whatever the app asks for, using the main server
 * that AppTestBase stores before each test. The tests read the screen's connection_state codes,
 * its texts and its dialogs. They move the screen along by feeding tunnel states straight into
 * VpnStatus. Ads and analytics are checked by reading the log lines under their tags.
 */
package com.rendatra.moon.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AlertDialog;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNThreadv3;
import de.blinkt.openvpn.core.VpnStatus;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

public class MainActivityTest extends AppTestBase {

    @Test
    public void mainScreenShowsTheStoredServerReadyToConnect() {
        MainActivity main = host.start(MainActivity.class);
        assertEquals(text(R.string.main_log_log_ready_connect), main.result_connect.getText().toString());
        assertEquals(text(R.string.btn_connect), main.connect_btn.getText().toString());
        // The flag comes from the stored flag address without blocking, so the test waits until
        // the button has a drawable.
        Host.until(() -> main.list_servers.getDrawable());
    }

    @Test
    public void infoButtonOpensTheInfoScreenAndBackClosesIt() {
        MainActivity main = host.start(MainActivity.class);
        main.open_info.performClick();
        // The opening animation is recorded on the main screen as the tap asks for the info
        // screen. host.next then builds the activity that was asked for.
        assertEquals(R.anim.slide_in_left, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
        InfoActivity info = host.next();
        info.back_btn.performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void connectRunsTheTunnelForTheStoredConfig() {
        MainActivity main = connect();
        assertEquals(text(R.string.btn_disconnect), main.connect_btn.getText().toString());
        assertEquals(text(R.string.main_log_connect_ok), main.result_connect.getText().toString());
        // getVpnServer is non-null once connected. The stop tests below check that it is null
        // again.
        assertNotNull(OpenVPNThreadv3.getVpnServer());
    }

    @Test
    public void connectWithAPendingReconnectLaunchesTheTunnelOnce() {
        MainActivity main = host.start(MainActivity.class);
        // Runs the screen's queued startup work first, so recon is stored only after the screen
        // has started.
        Host.idle();
        active.edit().putString("recon", "true").commit();
        main.connect_btn.performClick();
        host.next();
        Host.until(() -> main.connection_state.equals("2"));
        // host.next took the one launch that the tap asked for, and no second start is queued.
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void aMalformedConfigOrNoNetworkStartsNothing() {
        // This config has no remote line and an unclosed <ca> block, each of which ConfigParser
        // rejects. The screen reports the problem as an app_param_error analytics event and
        // launches nothing.
        active.edit().putString("config", "client\n<ca>\nca text\n").commit();
        MainActivity main = host.start(MainActivity.class);
        main.connect_btn.performClick();
        Host.until(() -> ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("app_param_error")));
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertEquals("0", main.connection_state);

        // With no active network, the tap only shows a toast.
        shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        main.connect_btn.performClick();
        assertEquals(text(R.string.no_network_check), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSixthWaitStopsTheAttempt() {
        MainActivity main = connect();
        // Five WAIT states keep the attempt going with state "1". The sixth turns it back to "0"
        // and stops the tunnel once the queued work has run.
        for (int i = 0; i < 5; i++) {
            VpnStatus.updateStateString("WAIT", "", ConnectionStatus.LEVEL_CONNECTING);
        }
        assertEquals("1", main.connection_state);
        VpnStatus.updateStateString("WAIT", "", ConnectionStatus.LEVEL_CONNECTING);
        Host.until(() -> main.connection_state.equals("0"));
        assertNull(OpenVPNThreadv3.getVpnServer());
        assertEquals(text(R.string.btn_connect), main.connect_btn.getText().toString());
    }

    @Test
    public void cancelledPermissionAuthFailedAndErrorStatesShow() {
        MainActivity main = host.start(MainActivity.class);
        Intent prompt = new Intent("vpn prompt");
        // A non-null prepare result makes LaunchVPN ask for permission. The cancelled result below
        // is the user declining.
        ShadowVpnService.setPrepareResult(prompt);
        main.connect_btn.performClick();
        LaunchVPN launch = host.next();
        shadowOf(launch).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        // Ends the finished LaunchVPN and resumes the main screen, which then shows the missing
        // permission.
        host.settle();
        assertEquals(text(R.string.no_permission_create_vpn), main.result_connect.getText().toString());
        assertEquals("0", main.connection_state);

        // These states are passed in directly and checked at once, with no idling in between.
        VpnStatus.updateStateString("AUTH_FAILED", "", ConnectionStatus.LEVEL_NOTCONNECTED);
        assertEquals("5", main.connection_state);
        VpnStatus.updateStateString("CONNECT_ERROR", "", ConnectionStatus.LEVEL_NOTCONNECTED);
        assertEquals(text(R.string.main_log_connect_error_retry_connect), main.result_connect.getText().toString());
        VpnStatus.updateStateString("NOPROCESS", "", ConnectionStatus.LEVEL_NOTCONNECTED);
        assertEquals("0", main.connection_state);
        assertEquals(text(R.string.main_log_log_ready_connect), main.result_connect.getText().toString());
    }

    @Test
    public void disconnectAsksFirstAndYesStopsTheTunnel() {
        MainActivity main = connect();
        // Tapping while connected asks first. The negative button leaves the state at "2", and the
        // positive one stops the tunnel.
        main.connect_btn.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals("2", main.connection_state);

        main.connect_btn.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(text(R.string.btn_connect), main.connect_btn.getText().toString());
        assertNull(OpenVPNThreadv3.getVpnServer());
    }

    @Test
    public void theRatingDialogStoresTheAnswer() {
        // Answers are kept in rate_info under rating as the strings "true", "false" or "0".
        SharedPreferences rate = host.app.getSharedPreferences("rate_info", 0);
        connect();
        // The rating dialog is up after the first connection. Going to rate stores "true" and
        // opens the store page.
        shownDialog().findViewById(R.id.rate_btn_go_rate).performClick();
        assertEquals("true", rate.getString("rating", null));
        assertEquals("market://details?id=com.rendatra.moon.vpn", shadowOf(host.app).getNextStartedActivity().getDataString());

        // With "0" stored, each new main screen shows the dialog at once, without connecting.
        // Rating later keeps "0", and refusing stores "false".
        rate.edit().putString("rating", "0").commit();
        host.start(MainActivity.class);
        shownDialog().findViewById(R.id.rate_btn_rate_after).performClick();
        assertEquals("0", rate.getString("rating", null));

        host.start(MainActivity.class);
        shownDialog().findViewById(R.id.rate_btn_no_rate).performClick();
        assertEquals("false", rate.getString("rating", null));
    }

    @Test
    public void adsShowAsShowAdsSaysAndLoadAgain() {
        // Each step stores a different show_ads value. The count of shown ads goes to 1 on the
        // tap, 2 once connected and 3 on disconnect.
        active.edit().putString("show_ads", "center").commit();
        MainActivity main = host.start(MainActivity.class);
        main.connect_btn.performClick();
        assertEquals(1, adsShown());

        active.edit().putString("show_ads", "true").commit();
        host.next();
        Host.until(() -> main.connection_state.equals("2"));
        assertEquals(2, adsShown());

        active.edit().putString("show_ads", "false").commit();
        VpnStatus.updateStateString("DISCONNECTED", "", ConnectionStatus.LEVEL_NOTCONNECTED);
        assertEquals(3, adsShown());
        Host.idle();
        // After a showing, an ad is loaded again, which is logged as "loaded".
        assertTrue(lastLog("Ads").startsWith("loaded"));
    }

    @Test
    public void anOlderVersionGetsTheUpdateDialogAtMostEvery250Seconds() {
        // With version code 0, the version check calls for an update. lstme in upinfo holds a time
        // in seconds, and the next showing is measured from it.
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).versionCode = 0;
        host.start(MainActivity.class);
        AlertDialog update = (AlertDialog) shownDialog();
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.rendatra.moon.vpn",
                shadowOf(host.app).getNextStartedActivity().getDataString());

        host.start(MainActivity.class);
        // Started again within 250 s, the screen makes no new dialog, so the latest is still the
        // first one.
        assertSame(update, ShadowDialog.getLatestDialog());

        SharedPreferences upInfo = host.app.getSharedPreferences("upinfo", 0);
        // This stores lstme 250 s back. For example, at 1,000,000 s it stores 999,750, a gap of
        // exactly 250, which is enough for the dialog to show again.
        upInfo.edit().putString("lstme", String.valueOf(System.currentTimeMillis() / 1000 - 250)).commit();
        host.start(MainActivity.class);
        AlertDialog later = (AlertDialog) shownDialog();
        later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertFalse(later.isShowing());

        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).versionCode = 1;
        // With code 1 the check passes, so even a very old lstme brings no dialog.
        upInfo.edit().putString("lstme", "1").commit();
        host.start(MainActivity.class);
        assertSame(later, ShadowDialog.getLatestDialog());
    }

    private static int adsShown() {
        // Counts the log lines under Ads that start with "shown".
        return (int) ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.startsWith("shown")).count();
    }

    private static Dialog shownDialog() {
        // Only a dialog that is still showing passes, so a dismissed earlier one would fail here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
