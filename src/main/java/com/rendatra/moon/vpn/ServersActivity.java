/*
 * Shows a list of VPN servers fetched over HTTP. onCreate binds the views and, when
 * StringConst.isNetworkAvailable reports a network, starts JsonTask on StringConst.ALL_SERVERS;
 * otherwise it shows a toast. JsonTask reads the response on a background thread and turns each
 * entry of its list_server array into a Servers object appended to the shared listServer field.
 * onPostExecute then hands that list to loadRV on the UI thread, which hides the progress bar and
 * attaches a ServersAdapter. Errors are reported to Firebase Analytics as app_param_error events
 * rather than shown to the user.
 */
package com.rendatra.moon.vpn;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServersActivity extends AppCompatActivity {
    private FirebaseAnalytics mFirebaseAnalytics;
    public RecyclerView rv;
    public ProgressBar progressBarLoadServer;
    public ImageButton back_btn;
    /**
     * Filled only by JsonTask.doInBackground and read by loadRV after the task ends; entries are
     * appended and never cleared here.
     */
    List<Servers> listServer = new ArrayList<Servers>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_servers);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        progressBarLoadServer = findViewById(R.id.progressBarLoadServer);
        rv = findViewById(R.id.servers_rv);
        // No adapter is set until loadRV runs, so the list stays empty while the progress bar is
        // visible.
        rv.setAdapter(null);
        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() is overridden below to apply the same slide transition.
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        // Without a network the task never starts, so loadRV is not called and the progress bar
        // keeps showing.
        if (StringConst.isNetworkAvailable(this)) {
            new JsonTask().execute(StringConst.ALL_SERVERS);
        } else {
            Toast.makeText(this, R.string.no_network_check, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Called from onPostExecute on the UI thread, also after a failed fetch; the adapter then gets
     * whatever entries were parsed before the error, possibly none.
     */
    public void loadRV(List<Servers> listServer) {
        rv = findViewById(R.id.servers_rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        progressBarLoadServer.setVisibility(View.INVISIBLE);
        ServersAdapter adapter = new ServersAdapter(this, listServer);
        rv.setAdapter(adapter);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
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

            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();


                InputStream stream = connection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line = "";
                // An empty body leaves "", which fails to parse as JSON and is reported below.
                String lastLine = "";

                // Each line overwrites lastLine, so for a two-line body, a header line and then
                // {"list_server":[...]}, only the second line survives the loop.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                    lastLine = line;
                }

                // Only the last line of the response is parsed as JSON
                JSONObject parentObject = new JSONObject(lastLine);
                JSONArray parentArray = parentObject.getJSONArray("list_server");

                for (int i = 0; i < parentArray.length(); i++) {
                    JSONObject finalObject = parentArray.getJSONObject(i);

                    // All five keys are required: a missing one throws JSONException, which stops
                    // the loop, so earlier entries stay in listServer and later ones are dropped.
                    Servers servers = new Servers(finalObject.getString("ip"), finalObject.getString("flag"), finalObject.getString("config"), finalObject.getString("country"), finalObject.getString("country_en"));
                    listServer.add(servers);
                }

                return null;

            } catch (MalformedURLException e) {
                // Each failure is logged with the device model and the exception text, and the
                // method falls through to return null.
                Bundle bundle = new Bundle();
                bundle.putString("device_id", android.os.Build.MODEL);
                bundle.putString("exception", "Error => " + e.toString());
                mFirebaseAnalytics.logEvent("app_param_error", bundle);
            } catch (IOException e) {
                Bundle bundle = new Bundle();
                bundle.putString("device_id", android.os.Build.MODEL);
                bundle.putString("exception", "Error => " + e.toString());
                mFirebaseAnalytics.logEvent("app_param_error", bundle);
            } catch (JSONException e) {
                Bundle bundle = new Bundle();
                bundle.putString("device_id", android.os.Build.MODEL);
                bundle.putString("exception", "Error => " + e.toString());
                mFirebaseAnalytics.logEvent("app_param_error", bundle);
            } finally {
                // Runs on success and failure alike, releasing the connection and the reader; a
                // failure while closing is logged the same way.
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    Bundle bundle = new Bundle();
                    bundle.putString("device_id", android.os.Build.MODEL);
                    bundle.putString("exception", "Error => " + e.toString());
                    mFirebaseAnalytics.logEvent("app_param_error", bundle);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after doInBackground, whether or not parsing succeeded.
            loadRV(listServer);
            super.onPostExecute(result);
        }
    }
}
