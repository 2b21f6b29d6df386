/*
 * Main screen of a VPN client built on the de.blinkt.openvpn library. It reads the selected
 * server's config, flag and ip from the "active_info" preferences, turns the config into a
 * temporary VpnProfile and hands that profile's UUID to LaunchVPN. Progress comes back through
 * updateState on the UI thread, which calls setMainLog for texts, ads and analytics and sets
 * connection_state through setStatus. The connect button reads that state to choose between
 * connecting, ignoring the tap and asking to disconnect. The state listener and the service
 * binding exist only between onResume and onPause. On create it also queries a remote version
 * endpoint once 250 seconds have passed since the last stored check, and offers a store update.
 */
package com.rendatra.moon.vpn;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThreadv3;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.StatusListener;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MainActivity extends AppCompatActivity implements VpnStatus.StateListener {

    public Button connect_btn;
    SharedPreferences SharedAppDetails;
    /**
     * Number of AUTH runs in the current attempt; from 3 on, setMainLog shows the longer
     * authentication text. It is reset on CONNECTED, on a cancelled VPN permission and before a
     * reconnect.
     */
    public int count_auth = 0;
    /**
     * Number of WAIT runs in the current attempt, capped at 5 by updateState, which gives up on
     * the next WAIT.
     */
    public int count_wait = 0;
    /**
     * State code read by the connect button: "0" idle, "1" connecting, "2" connected, and "5"
     * after AUTH_FAILED. It is written through setStatus and by stopVPNConnection.
     */
    public String connection_state = "0";

    /**
     * Binder to the OpenVPN service. It is first taken from OpenVPNThreadv3 in onCreate, then
     * replaced by the binding made in onResume, and set to null on disconnect; stopVPNConnection
     * stops nothing while it is null.
     */
    public IOpenVPNServiceInternal mService;

    public TextView result_connect;
    /**
     * The selected server's config text, ip and flag, read from "active_info" by each loadConfig
     * call; each holds "0" when its key is missing.
     */
    public String config;
    public String ip;
    public String flag;
    /**
     * Ad ids read from "active_info" in onCreate, defaulting to "0".
     */
    public String adsIdCreator;
    public String adsIdBlock;
    public ImageView logo_main_act;
    /**
     * Set by the first showRateDialog call, so the rating dialog opens at most once per activity
     * instance.
     */
    public Boolean showDialogRating = false;


    private InterstitialAd interad;
    private FirebaseAnalytics mFirebaseAnalytics;

    public ImageButton open_info;
    public ImageView list_servers;

    /**
     * Keeps mService in step with the binding made in onResume.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            mService = IOpenVPNServiceInternal.Stub.asInterface(iBinder);
        }

        public void onServiceDisconnected(ComponentName componentName) {
            mService = null;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mService = OpenVPNThreadv3.getVpnServer();

        lastCheckUpdate();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Intent VpnService = new Intent(getBaseContext(), OpenVPNService.class);

        VpnService.setAction("de.blinkt.openvpn.START_SERVICE");

        logo_main_act = findViewById(R.id.logo_main_act);
        connect_btn = findViewById(R.id.connect_btn);

        open_info = findViewById(R.id.open_info);
        list_servers = findViewById(R.id.list_servers);



        result_connect = findViewById(R.id.result_connect);


        // Must run before the ad ids are read, because it is what assigns SharedAppDetails, which
        // would otherwise still be null at that point. It may also start a pending reconnect.
        loadConfig();


        adsIdCreator = SharedAppDetails.getString("ads_id_creator", "0");
        adsIdBlock = SharedAppDetails.getString("ads_id_block", "0");

        MobileAds.initialize(this, adsIdCreator);

        interad = new InterstitialAd(this);
        interad.setAdUnitId(adsIdBlock);
        interad.loadAd(new AdRequest.Builder().build());
        // Each close loads a new ad, so the next startAds call has one ready.
        interad.setAdListener(new AdListener(){

            @Override
            public void onAdClosed(){
                interad.loadAd(new AdRequest.Builder().build());
            }

        });

        // The flag string from "active_info" is the image source for the server-list button.
        Picasso.get().load(flag).into(list_servers);



        list_servers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Context context = v.getContext();
                Intent intent = new Intent(context, ServersActivity.class);
                startActivity(intent);
                MainActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        open_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Context context = v.getContext();
                Intent intent = new Intent(context, InfoActivity.class);
                startActivity(intent);

                MainActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });


        connect_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(StringConst.isNetworkAvailable(v.getContext())){

                    // Idle: show an ad first when show_ads is "center", then load the config and
                    // connect on a worker thread. Parse and I/O errors only reach analytics, as
                    // app_param_error with the device model.
                    if(connection_state.equals("0")){

                        if(SharedAppDetails.getString("show_ads", "0").equals("center")){

                            startAds();
                        }


                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A pending reconnect makes loadConfig start the VPN itself.
                                    if (!loadConfig()) {
                                        startVpn();
                                    }
                                } catch (IOException e) {

                                    Bundle bundle = new Bundle();
                                    bundle.putString("device_id", android.os.Build.MODEL);
                                    bundle.putString("exception", "Error => "+e.toString());
                                    mFirebaseAnalytics.logEvent("app_param_error", bundle);
                                } catch (ConfigParser.ConfigParseError configParseError) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("device_id", android.os.Build.MODEL);
                                    bundle.putString("exception", "Error => "+configParseError.toString());
                                    mFirebaseAnalytics.logEvent("app_param_error", bundle);
                                }
                            }
                        });
                        thread.start();

                    }

                    // Connecting: taps are ignored until a terminal state arrives.
                    if(connection_state.equals("1")){
                        return;
                    }

                    // Connected: ask before disconnecting.
                    if(connection_state.equals("2")){
                        openDisconnectDialog();

                    }

                }
                else{
                    Toast.makeText(v.getContext(), R.string.no_network_check, Toast.LENGTH_SHORT).show();
                }

            }


        });

    }


    /**
     * Called on connect when show_ads is "center", on CONNECTED when it is "true", on DISCONNECTED
     * when it is "false", and by stopVPNConnection(true).
     */
    public void startAds(){
        interad.show();
    }

    /**
     * Both arguments are string resource ids: the button label and the status line.
     */
    public void updateStatusText(int btnText, int resultText){

        connect_btn.setText(getString(btnText));
        result_connect.setText(getString(resultText));
    }

    /**
     * Reloads the selected server from "active_info". If "recon" is "true", the current tunnel is
     * stopped and a new one is started with the stored config. This runs both from onCreate and
     * before every connect. Returns true when it took a pending reconnect, started or failed, so a
     * connect starts nothing more.
     */
    public boolean loadConfig(){

        SharedAppDetails = getSharedPreferences("active_info", MODE_PRIVATE);

        if(SharedAppDetails.getString("recon", "0").equals("true")) {
            // The flag is removed and committed before reconnecting, so a later loadConfig, such
            // as the one run by the connect button, does not reconnect a second time.
            SharedAppDetails.edit().remove("recon").commit();

            // Counters restart for the new attempt, and the old tunnel is stopped without an ad.
            count_auth = 0;
            count_wait = 0;

            stopVPNConnection(false);

            config = SharedAppDetails.getString("config", "0");
            flag = SharedAppDetails.getString("flag", "0");
            ip = SharedAppDetails.getString("ip", "0");

            try {
                startVpn();
            } catch (IOException e) {
                Bundle bundle = new Bundle();
                bundle.putString("device_id", android.os.Build.MODEL);
                bundle.putString("exception", "Error => "+e.toString());
                mFirebaseAnalytics.logEvent("app_param_error", bundle);
            } catch (ConfigParser.ConfigParseError configParseError) {
                Bundle bundle = new Bundle();
                bundle.putString("device_id", android.os.Build.MODEL);
                bundle.putString("exception", "Error => "+configParseError.toString());
                mFirebaseAnalytics.logEvent("app_param_error", bundle);
            }
            return true;

        }
        else{

            config = SharedAppDetails.getString("config", "0");
            flag = SharedAppDetails.getString("flag", "0");
            ip = SharedAppDetails.getString("ip", "0");
        }
        return false;


    }

    @Override
    public void setConnectedVPN(String uuid) {

    }

    /**
     * Shown by checkAppVersion when the server answers "false". The positive button opens this
     * app's store page by package name; the negative one only closes the dialog.
     */
    public void getUpdate(){

        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();

        alertDialog.setTitle(R.string.update_app);
        alertDialog.setMessage(getString(R.string.update_app_text));

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.update_app_btn_later),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {

                        dialog.dismiss();
                    }
                });


        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.update_app_btn_getupdate),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {

                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" +
                                        getApplicationContext().getPackageName())));
                    }
                });

        alertDialog.show();

    }


    /**
     * Reached from the connect button in state "2". Yes stops the tunnel without an ad; No only
     * closes the dialog.
     */
    private void openDisconnectDialog() {

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.disconnect_dialog_title)
                .setMessage(R.string.disconnect_dialog_text)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        stopVPNConnection(false);
                    }

                })
                .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();

        alertDialog.show();
        // The message view is looked up after show(), once the dialog has built its views, so
        // links in the message text can be tapped.
        TextView messageText = alertDialog.findViewById(android.R.id.message);
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
    }




    /**
     * Profile built by the last startVpn call.
     */
    VpnProfile vp;

    /**
     * Parses the config text held in the config field. Parse and I/O errors are thrown to the
     * caller, which logs them.
     */
    private void startVpn() throws IOException, ConfigParser.ConfigParseError {

        ConfigParser cp = new ConfigParser();

        cp.parseConfig(new StringReader(config));

        vp = cp.convertProfile();

        // The profile carries the device model as its name and empty credentials.
        vp.mName = android.os.Build.MODEL;
        vp.mUsername = "";
        vp.mPassword = "";

        // The profile is registered with ProfileManager before startVPNConnection passes only its
        // UUID to LaunchVPN.
        ProfileManager.setTemporaryProfile(this, vp);
        startVPNConnection(vp);

    }


    /**
     * LaunchVPN receives the profile's UUID as the shortcut extra, with ACTION_MAIN.
     */
    public void startVPNConnection(VpnProfile vp) {

        final Intent intent = new Intent(getApplicationContext(), LaunchVPN.class);

        intent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", vp.getUUID().toString());
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }


    /**
     * Resets the button and status line to the idle texts and the state code to "0".
     */
    public void StopConnectSetText(){
        updateStatusText(R.string.btn_connect, R.string.main_log_log_ready_connect);
        setStatus("0");

    }

    /**
     * With AddAds true, an interstitial is shown first. The connected profile is marked
     * disconnected in ProfileManager even when no service is bound; the state and texts change
     * only when mService is set.
     */
    public void stopVPNConnection(Boolean AddAds){


        if(AddAds == true){
            startAds();
        }

        ProfileManager.setConntectedVpnProfileDisconnected(this);
        IOpenVPNServiceInternal service = mService;
        if (service != null) {

            try {
                service.stopVPN(false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            connection_state = "0";
            // loadConfig can run this off the UI thread, and the views are only set on it.
            runOnUiThread(new Runnable() {
                public void run() {
                    StopConnectSetText();
                }
            });
        }

    }

    /**
     * The state listener and the service binding are added here and removed in onPause, so updates
     * arrive only while the activity is in the foreground.
     */
    protected void onResume() {
        super.onResume();
        VpnStatus.addStateListener(this);
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        bindService(intent, mConnection, BIND_AUTO_CREATE);
    }

    /**
     * Each bind and listener registration from onResume is undone here, one for one.
     */
    protected void onPause() {
        super.onPause();
        VpnStatus.removeStateListener(this);
        unbindService(mConnection);
    }



    /**
     * Rating state lives in "rate_info" under "rating": "0" if unanswered, "true" after going to
     * rate, "false" after declining. "Later" writes nothing, so a later activity instance can ask
     * again.
     */
    void showRateDialog(){

        SharedPreferences SharedDialogRate = getSharedPreferences("rate_info", MODE_PRIVATE);

        String rating = SharedDialogRate.getString("rating", "0");


        final Dialog rateDialog = new Dialog(this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setCancelable(true);
        rateDialog.setContentView(R.layout.rate_app);
        rateDialog.getWindow().setBackgroundDrawableResource(R.color.white_color);


        Button goRate = rateDialog.findViewById(R.id.rate_btn_go_rate);
        Button rateAfter = rateDialog.findViewById(R.id.rate_btn_rate_after);
        Button noRate = rateDialog.findViewById(R.id.rate_btn_no_rate);


        goRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = getPackageName();
                SharedPreferences.Editor editor = SharedDialogRate.edit();

                Bundle bundle = new Bundle();
                bundle.putString("rating", "go_rate");
                mFirebaseAnalytics.logEvent("event_rating_gorate", bundle);

                editor.putString("rating", "true");
                editor.apply();

                rateDialog.dismiss();

                // The market: scheme needs a store app; when no activity handles it, the https
                // store page opens instead.
                try {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + link)));
                } catch (ActivityNotFoundException ex) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + link)));
                }
            }
        });


        rateAfter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rateDialog.dismiss();

                Bundle bundle = new Bundle();
                bundle.putString("rating", "go_rate");
                mFirebaseAnalytics.logEvent("event_rating_afterrate", bundle);

            }
        });

        noRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rateDialog.dismiss();
                SharedPreferences.Editor editor = SharedDialogRate.edit();

                editor.putString("rating", "false");
                editor.apply();

                Bundle bundle = new Bundle();
                bundle.putString("rating", "go_rate");
                mFirebaseAnalytics.logEvent("event_rating_norate", bundle);
            }
        });

        if(rating.equals("0") && showDialogRating == false){
            rateDialog.show();
        }

        showDialogRating = true;

    }

    private StatusListener mStatus;


    /**
     * Maps a VpnStatus state name to the status texts, with side effects. CONNECTED logs
     * vpn_connected, may show an ad and offers the rating dialog; DISCONNECTED and CONNECT_ERROR
     * log their own events. Unknown state names show the connecting text.
     */
    public void setMainLog(String log){

        Bundle bundle = new Bundle();

        switch (log) {
            case "NOPROCESS":
                updateStatusText(R.string.btn_connect, R.string.main_log_log_ready_connect);
                break;


            case "WAIT":
                result_connect.setText(getString(R.string.main_log_connect_to_server));
                break;

            case "AUTH":
                // Example: on the third AUTH run, count_auth has just become 3 before this second
                // setMainLog call, so the long text shows.
                if (count_auth > 2) {
                    result_connect.setText(getString(R.string.main_log_auth_server_long));
                } else {
                    result_connect.setText(getString(R.string.main_log_auth_server));
                }
                break;

            case "CONNECTED":


                bundle.putString("conn_status", "true");
                mFirebaseAnalytics.logEvent("vpn_connected", bundle);

                if(SharedAppDetails.getString("show_ads", "0").equals("true")) {
                    startAds();
                }


                showRateDialog();

                result_connect.setText(getString(R.string.main_log_connect_ok));
                break;

            case "DISCONNECTED":


                if(SharedAppDetails.getString("show_ads", "0").equals("false")) {
                    startAds();
                }

                bundle.putString("conn_status", "false");
                mFirebaseAnalytics.logEvent("vpn_disconnected", bundle);

                result_connect.setText(getString(R.string.main_log_log_ready_connect));
                connect_btn.setText(getString(R.string.btn_connect));

                break;

            case "CONNECT_ERROR":

                bundle.putString("conn_status", "false");
                mFirebaseAnalytics.logEvent("vpn_connect_error", bundle);

                result_connect.setText(getString(R.string.main_log_connect_error_retry_connect));
                break;

            case "USER_VPN_PERMISSION_CANCELLED":

                updateStatusText(R.string.btn_connect, R.string.no_permission_create_vpn);
                break;
            default:
                result_connect.setText(getString(R.string.main_log_connect_to_server));
                break;
        }

    }


    /**
     * Called by VpnStatus, possibly off the UI thread, so all work is posted with runOnUiThread.
     * The Runnable passes itself to withEndAction, so each finished 3-second spin runs it again
     * with the same finalState until a state that cancels the animation arrives.
     */
    public void updateState(final String finalState, String logmessage, int localizedResId, ConnectionStatus level, Intent intent) {

        runOnUiThread (new Runnable() {

            public void run() {

                setMainLog(finalState);

                if (finalState.equals("WAIT")){

                    // Example: WAIT runs 1 to 5 raise count_wait to 5. The sixth run, about five
                    // 3-second spins later, stops the tunnel, restores the idle texts and resets
                    // the counter.
                    if(count_wait < 5) {
                        count_wait ++;
                    }
                    else{
                        stopVPNConnection(false);
                        StopConnectSetText();
                        count_wait = 0;
                        // The attempt is over: no spin and no "connecting" state again.
                        logo_main_act.animate().cancel();
                        return;
                    }

                }

                // AUTH updates, with the spin loop's repeats, count like WAIT.
                if (finalState.equals("AUTH")){
                    count_auth ++;
                }

                Log.d("APP-STATE", finalState);
                setMainLog(finalState);


                // Terminal states cancel the spin and set the state code; CONNECTED and a
                // cancelled permission also reset both counters.
                if(finalState.equals("NOPROCESS") || finalState.equals("DISCONNECTED")){
                    connect_btn.setText(getString(R.string.btn_connect));
                    logo_main_act.animate().cancel();
                    setStatus("0");

                }
                else if(finalState.equals("USER_VPN_PERMISSION_CANCELLED")){

                    logo_main_act.animate().cancel();
                    setStatus("0");
                    count_auth = 0;
                    count_wait = 0;
                }
                else if(finalState.equals("CONNECTED")){

                    logo_main_act.animate().cancel();
                    setStatus("2");
                    count_auth = 0;
                    count_wait = 0;

                }

                else{


                    // Any other state, AUTH_FAILED included, starts another full turn and marks
                    // the state as connecting.
                    logo_main_act.animate().rotationBy(360).withEndAction(this)
                            .setDuration(3000).setInterpolator(new LinearInterpolator())
                            .start();
                    setStatus("1");

                }
                // AUTH_FAILED first passes through the spin branch above, so its animation is
                // cancelled here and the code becomes "5".
                if(finalState.equals("AUTH_FAILED")){

                    logo_main_act.animate().cancel();
                    setStatus("5");
                }

            }


        });
    }

    void changeStateButton(Boolean isConnect){
        if(isConnect == true){
            Toast.makeText(this, "CONNECT", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only "0", "1" and "2" change the button label; any other code, such as "5", is stored and
     * the label is left as it was.
     */
    public void setStatus(String mstate){

        connection_state = mstate;

        if(mstate.equals("0")){
            connect_btn.setText(R.string.btn_connect);
        }

        if(mstate.equals("1")){
            connect_btn.setText(R.string.btn_connection);

        }

        if(mstate.equals("2")){
            connect_btn.setText(R.string.btn_disconnect);
        }

    }

    // Проверка обновления
    public void lastCheckUpdate() {
        // The last check time is kept in "upinfo" under "lstme", as seconds since the epoch.
        SharedPreferences sharedInfoUp = getSharedPreferences("upinfo", MODE_PRIVATE);

        if (sharedInfoUp.getString("lstme", "0") != "0") {
            long lastCheck = Long.parseLong(sharedInfoUp.getString("lstme", "0"));
            // Example: with 1000 stored and the time now 1300, 300 ≥ 250, so the version is
            // fetched and 1300 is stored; at 1200 nothing happens.
            if (System.currentTimeMillis() / 1000 - lastCheck >= 250) {
                // The request URL is StringConst.VERSION_URL followed by this app's version code.
                new checkAppVersion().execute(StringConst.VERSION_URL + StringConst.getVersionCode(this));
                SharedPreferences.Editor editInfoUp = sharedInfoUp.edit();
                String curTime = String.valueOf(System.currentTimeMillis() / 1000);
                editInfoUp.remove("lstme").commit();
                editInfoUp.putString("lstme", curTime);
                editInfoUp.apply();
            }
            return;
        }
        // No stored time yet: check now and store the first time.
        new checkAppVersion().execute(StringConst.VERSION_URL + StringConst.getVersionCode(this));
        SharedPreferences.Editor editInfoUp = sharedInfoUp.edit();
        editInfoUp.putString("lstme", String.valueOf(System.currentTimeMillis() / 1000));
        editInfoUp.apply();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Fetches the version endpoint off the UI thread, then on the UI thread shows getUpdate when
     * the reply is "false".
     */
    private class checkAppVersion extends AsyncTask<String, String, String> {
        String answer_string = null;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();
                InputStream inStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inStream));
                StringBuffer sb = new StringBuffer();

                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                    // Only the last line read is kept as the answer.
                    answer_string = line;
                }
                urlConnection.disconnect();


            } catch (IOException e) {
                Log.e("log_tag", "Exception 1");
                // An I/O error before the reader exists gives a null result. Once the reader
                // exists, it is closed below and any last line already read is returned.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader == null) {
                    return this.answer_string;
                }
            } catch (Throwable th) {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e("log_tag", "Exception 2");
                    }
                }
                throw th;
            }
            try {
                reader.close();
            } catch (IOException e) {
                Log.e("log_tag", "Exception 2");
            }
            return this.answer_string;
        }


        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                // A null result from a failed request throws here and is only logged.
                if(result.trim().equals("false")){

                    getUpdate();
                }
            } catch (NullPointerException e) {
                Log.e("log_tag", "Exception 3");
            }
        }
    }
}
