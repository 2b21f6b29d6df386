/*
 * Acts as a startup screen that fetches the main server settings and then moves on to
 * MainActivity. With a network, onCreate starts JsonTask on StringConst.MAIN_SERVERS; without one
 * it shows a message and a retry button that relaunches this activity with its own intent.
 * JsonTask parses the list_server array and writes each entry's ip, flag, config and three ad
 * fields into the active_info preferences, then logs the outcome to Firebase Analytics. It calls
 * startMain from its finally block, so MainActivity opens whether the fetch succeeded or failed.
 * onCreate also shows the installed version name.
 */
package com.rendatra.moon.vpn;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeActivity extends AppCompatActivity {
    public TextView no_network_text;
    public Button btn_check_connect;
    public TextView app_version;
    private FirebaseAnalytics mFirebaseAnalytics;
    SharedPreferences SharedAppDetails;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //get text view no_network
        no_network_text = findViewById(R.id.no_network_text);
        btn_check_connect = findViewById(R.id.btn_check_connect);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // No task runs offline, so startMain is reached only after a retry that finds a network.
        if (StringConst.isNetworkAvailable(this)) {
            new JsonTask().execute(StringConst.MAIN_SERVERS);
        } else {
            no_network_text.setVisibility(View.VISIBLE);
            btn_check_connect.setVisibility(View.VISIBLE);
        }

        btn_check_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reusing getIntent restarts the same screen, which runs the network check in
                // onCreate again.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        });

        app_version = findViewById(R.id.app_version);
        String versionName = "";
        PackageManager packageManager = getApplicationContext().getPackageManager();
        String packageName = getApplicationContext().getPackageName();
        PackageInfo packageInfo = null;
        try {
            // Flags 0 request no extra package details; only versionName is read below.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        versionName = packageInfo.versionName;

        app_version.setText(versionName);

    }

    /**
     * Starts MainActivity and finishes this one, so the welcome screen is not left on the back
     * stack.
     */
    public void startMain() {
        Intent startMain = new Intent(this, MainActivity.class);
        startActivity(startMain);
        finish();
    }

    @SuppressLint("StaticFieldLeak")
    private class JsonTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection connection = null;
            BufferedReader reader = null;
            Bundle bundle = new Bundle();

            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                // 5000 ms connect and read timeouts, 5 s each.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.connect();


                InputStream stream = connection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                // Stays null when the body has no lines; the JSONObject constructor then fails and
                // the catch block handles it.
                String lastLine = null;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                    lastLine = line;
                }
                // Only the last line of the response is parsed as JSON
                JSONObject parentObject = new JSONObject(lastLine);
                JSONArray parentArray = parentObject.getJSONArray("list_server");
                // Every entry overwrites the same keys, so with two entries the second one's
                // values are the ones left stored.
                for (int i = 0; i < parentArray.length(); i++) {
                    JSONObject finalObject = parentArray.getJSONObject(i);

                    // Read before the stored values are removed, so an entry missing a field
                    // leaves them as they were.
                    String conf_flag = finalObject.getString("flag");
                    String conf = finalObject.getString("config");
                    String conf_ip = finalObject.getString("ip");
                    String show_ads = finalObject.getString("show_ads");
                    String adsmob_id_creator = finalObject.getString("ads_id_creator");
                    String adsmob_id_block = finalObject.getString("ads_id_block");

                    SharedAppDetails = getSharedPreferences("active_info", MODE_PRIVATE);
                    SharedAppDetails.edit().remove("config").commit();
                    SharedAppDetails.edit().remove("ip").commit();
                    SharedAppDetails.edit().remove("country").commit();
                    SharedAppDetails.edit().remove("country_en").commit();
                    SharedAppDetails.edit().remove("flag").commit();
                    // recon, country and country_en are removed here but not written back below,
                    // so this fetch leaves them unset.
                    SharedAppDetails.edit().remove("recon").commit();

                    SharedAppDetails.edit().remove("show_ads").commit();
                    SharedAppDetails.edit().remove("ads_id_creator").commit();
                    SharedAppDetails.edit().remove("ads_id_block").commit();

                    SharedPreferences.Editor editor = SharedAppDetails.edit();


                    editor.putString("ip", conf_ip);
                    editor.putString("flag", conf_flag);
                    editor.putString("config", conf);
                    editor.putString("show_ads", show_ads);
                    editor.putString("ads_id_creator", adsmob_id_creator);
                    editor.putString("ads_id_block", adsmob_id_block);

                    // apply stores the values asynchronously, unlike the commit calls above, each
                    // of which blocks until its removal is written.
                    editor.apply();
                }
                // Reached only when every entry parsed, so the success event is logged at most
                // once per fetch.
                bundle.putString("get_main_server", "true");
                mFirebaseAnalytics.logEvent("welcome_get_server", bundle);
                return null;

            } catch (Exception e) {
                // Any exception, whether from connecting, reading or parsing, lands here and is
                // logged as welcome_act_error with the device model; entries stored before the
                // failure keep their values.
                bundle.putString("device_id", android.os.Build.MODEL);
                bundle.putString("exception", "JsonException => " + e.toString());
                mFirebaseAnalytics.logEvent("welcome_act_error", bundle);
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Called from doInBackground on both success and failure, so the app moves on to
                // MainActivity even when no settings were fetched.
                startMain();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Adds no behaviour of its own, since navigation already happened in the finally block
            // of doInBackground.
            super.onPostExecute(result);
        }
    }

}
