package de.blinkt.openvpn.core;

import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replacement for the OpenVPN library's status hub: the tunnel reports its states here and every
 * listener hears them; a new listener first hears the last state and the connected profile.
 */
public class VpnStatus {
    private static final String TAG = "VpnStatus";
    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static String sLastState = "NOPROCESS";
    private static String sLastMessage = "";
    private static ConnectionStatus sLastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static volatile String sConnectedVPN;

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    public static void addStateListener(StateListener listener) {
        String state, message;
        ConnectionStatus level;
        synchronized (VpnStatus.class) {
            if (stateListeners.contains(listener)) {
                return;
            }
            stateListeners.add(listener);
            state = sLastState;
            message = sLastMessage;
            level = sLastLevel;
        }
        listener.updateState(state, message, 0, level, null);
        listener.setConnectedVPN(sConnectedVPN);
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * Callers give no resource id, so every listener receives 0 and a null intent, unlike the
     * library's updateStateString, which takes a string resource id.
     */
    public static void updateStateString(String state, String message, ConnectionStatus level) {
        List<StateListener> listeners;
        synchronized (VpnStatus.class) {
            sLastState = state;
            sLastMessage = message;
            sLastLevel = level;
            listeners = new ArrayList<>(stateListeners);
        }
        Log.i(TAG, state + " " + message);
        for (StateListener listener : listeners) {
            listener.updateState(state, message, 0, level, null);
        }
    }

    public static void setConnectedVPN(String uuid) {
        sConnectedVPN = uuid;
        for (StateListener listener : stateListeners) {
            listener.setConnectedVPN(uuid);
        }
    }

    public static void logException(Exception e) {
        Log.e(TAG, e.toString(), e);
    }
}
