// Stand-in for the NetEase push client's service interface (AIDL com.netease.pushservice.core.IMessageService).
// Only a service in this process can be reached (asInterface finds its local binder); no other app
// hosts the push service here.
package com.netease.pushservice.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IMessageService extends IInterface {

    boolean isConnected() throws RemoteException;

    void register(String id, String domain, String productKey, String productVersion, Map params) throws RemoteException;

    void bindAccount(String id, String account, String domain, String productKey, String productVersion,
            String signature, String nonce, String expireTime, boolean overWrite, Map params) throws RemoteException;

    void cancelBind(String id, String domain, String account) throws RemoteException;

    void sendMessage(String id, String domain, Map params) throws RemoteException;

    void reportInfo(String id, String domain, Map params) throws RemoteException;

    abstract class Stub extends Binder implements IMessageService {
        private static final String DESCRIPTOR = "com.netease.pushservice.core.IMessageService";

        public static IMessageService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMessageService ? (IMessageService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
