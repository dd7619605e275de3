/*
 * Declares the Binder calls for syncing and committing a named PrefBundle, checking readiness and
 * looking up another binder; RemoteStub serves them and RemoteProxy forwards them.
 */
package cn.jiguang.remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteService extends IInterface {

    IBinder getBinder(String owner, String name) throws RemoteException;

    boolean commit(String name, PrefBundle bundle, boolean clear, int mode) throws RemoteException;

    PrefBundle syncPrefs(String name, PrefBundle bundle, int mode) throws RemoteException;

    boolean isReady() throws RemoteException;

}
