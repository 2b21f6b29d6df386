/*
 * Binds the list of Servers to rows showing a flag image and a country name, and turns a tap into
 * a server switch. Tapping a row writes that server's config, ip, country names and flag, plus
 * recon set to "true", into the active_info preferences. It then opens MainActivity and closes the
 * current activity, so the choice reaches MainActivity only through those stored values.
 * mConnection keeps mService in step with an OpenVPN service binding, and stopVPNConnection uses
 * it when set.
 */
package com.rendatra.moon.vpn;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.StatusListener;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.List;

public class ServersAdapter extends RecyclerView.Adapter<ServersAdapter.CustomViewHolder> {

    /**
     * The adapter keeps the caller's list reference rather than a copy of its contents.
     */
    private List<Servers> serversList;
    public Context mContext;
    SharedPreferences SharedAppDetails;
    private StatusListener mStatus;
    /**
     * Set on connect and reset to null on disconnect, so null means no bound service.
     */
    private IOpenVPNServiceInternal mService;

    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = IOpenVPNServiceInternal.Stub.asInterface(service);
        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }

    };

    public ServersAdapter(Context mContext, List<Servers> serversList) {
        this.mContext = mContext;
        this.serversList = serversList;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_server, (ViewGroup) parent.getParent(), false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        final Servers feedItem = serversList.get(position);

        // Picasso loads the flag from the string held in the Servers object into the row's image
        // view asynchronously.
        Picasso.get().load(feedItem.getFlag()).into(holder.image);

        // Uses the system locale rather than the app's: language "ru" shows the country field, and
        // any other language shows country_en.
        if (Resources.getSystem().getConfiguration().locale.getLanguage().equals("ru")) {
            holder.country.setText(feedItem.getCountry());
        } else {
            holder.country.setText(feedItem.getCountry_en());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();

                SharedAppDetails = context.getSharedPreferences("active_info", Context.MODE_PRIVATE);
                // Each key is removed in its own committed edit before the new values are written
                // in a separate edit below.
                SharedAppDetails.edit().remove("config").commit();
                SharedAppDetails.edit().remove("ip").commit();
                SharedAppDetails.edit().remove("country").commit();
                SharedAppDetails.edit().remove("country_en").commit();
                SharedAppDetails.edit().remove("flag").commit();

                SharedPreferences.Editor editor = SharedAppDetails.edit();

                final String conf = feedItem.getConfig();
                String conf_country = feedItem.getCountry();
                String conf_country_en = feedItem.getCountry_en();
                String conf_ip = feedItem.getIp();
                String conf_flag = feedItem.getFlag();
                String recon = "true";

                editor.putString("config", conf);
                editor.putString("country", conf_country);
                editor.putString("country_en", conf_country_en);
                editor.putString("ip", conf_ip);
                editor.putString("flag", conf_flag);
                // recon is set to "true" on every tap, in addition to the server fields.
                editor.putString("recon", recon);

                editor.apply();

                Intent ServersReload = new Intent(context, MainActivity.class);
                context.startActivity(ServersReload);
                ((Activity) context).finish();

            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return (null != serversList ? serversList.size() : 0);
    }

    public void stopVPNConnection() {
        // The profile is marked disconnected even when no service is bound; the stop request is
        // sent only if mService is set, and a remote failure is logged through VpnStatus.
        ProfileManager.setConntectedVpnProfileDisconnected(mContext);
        if (mService != null) {
            try {
                mService.stopVPN(false);
            } catch (RemoteException e) {
                VpnStatus.logException(e);
            }
        }
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {


        public String config;
        public TextView country;
        public ImageView image;

        public CustomViewHolder(@NonNull View view) {
            super(view);

            country = view.findViewById(R.id.country);
            image = view.findViewById(R.id.flag_country);
        }
    }
}
