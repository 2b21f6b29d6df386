package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Replacement for the OpenVPN library's AIDL interface of OpenVPNService, for binders in this
 * process.
 */
public interface IOpenVPNServiceInternal extends IInterface {
    String DESCRIPTOR = "de.blinkt.openvpn.core.IOpenVPNServiceInternal";

    boolean stopVPN(boolean replaceConnection) throws RemoteException;

    abstract class Stub extends Binder implements IOpenVPNServiceInternal {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOpenVPNServiceInternal asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder from another process yields null here, whereas generated AIDL code wraps it
            // in a proxy.
            return (IOpenVPNServiceInternal) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
