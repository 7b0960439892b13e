package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Play Store's in-app billing service interface (API version 2), the one call
 * an app makes on the bound service. The stand-in runs in the app's own process, so the binder
 * is always local and no call is marshalled.
 */
public interface IMarketBillingService extends IInterface {
    String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

    Bundle sendBillingRequest(Bundle request) throws RemoteException;

    abstract class Stub extends Binder implements IMarketBillingService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind a bound binder, or null when there is none. */
        public static IMarketBillingService asInterface(IBinder binder) {
            // A binder from another process gives null here; generated AIDL code would wrap it in
            // a proxy.
            return binder == null ? null : (IMarketBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
