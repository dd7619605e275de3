/*
 * Client side of the Binder interface. Each RemoteService call packs its arguments into pooled
 * Parcels, sends them to the remote binder with a fixed transaction code, and unpacks the reply.
 * Codes and argument order must match RemoteStub.onTransact: 1 syncPrefs, 2 commit, 3 isReady, 4
 * getBinder. Each call writes the interface token first, rethrows a remote exception through
 * readException before reading results, and recycles both parcels in finally. Flags 0 makes each
 * call block until the other side replies.
 */
package cn.jiguang.remote;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class RemoteProxy implements RemoteService {

    /**
     * Interface token written first in every request; it must equal the token RemoteStub checks
     * with enforceInterface, or the other side throws SecurityException.
     */
    private static final String descriptor;
    private IBinder remote;

    static {
        // The token text is built by XOR of each char with a key that repeats every five
        // positions.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        if (length <= 1 || length > index) {
            do {
                int mask;
                switch (index % 5) {
                    case 0:
                        mask = 67;
                        break;
                    case 1:
                        mask = 84;
                        break;
                    case 2:
                        mask = 10;
                        break;
                    case 3:
                        mask = 78;
                        break;
                    default:
                        mask = 95;
                        break;
                }
                chars[index] = (char) (mask ^ chars[index]);
                index++;
            } while (length > index);
        }
        descriptor = new String(chars).intern();
    }

    RemoteProxy(IBinder remote) {
        super();
        // The binder handed over by RemoteStub.asInterface, which never passes null.
        this.remote = remote;
    }

    @Override
    public final IBinder getBinder(String owner, String name) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(descriptor);
            data.writeString(owner);
            data.writeString(name);
            this.remote.transact(4, data, reply, 0);
            reply.readException();
            return reply.readStrongBinder();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final PrefBundle syncPrefs(String name, PrefBundle bundle, int mode) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(descriptor);
            data.writeString(name);
            // A presence flag before the bundle lets null be sent; the stub reads the same flag
            // before it decides whether to read a bundle.
            if (bundle != null) {
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }

            data.writeInt(mode);
            this.remote.transact(1, data, reply, 0);
            reply.readException();
            // The reply uses the same flag-then-bundle layout.
            return reply.readInt() != 0 ? PrefBundle.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final boolean isReady() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(descriptor);
            this.remote.transact(3, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final boolean commit(String name, PrefBundle bundle, boolean clear, int mode) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(descriptor);
            data.writeString(name);
            if (bundle != null) {
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }

            // clear goes as 1 or 0 and mode follows it, the order in which the stub reads them.
            data.writeInt(clear ? 1 : 0);
            data.writeInt(mode);
            this.remote.transact(2, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        // Returns the wrapped remote binder, not this proxy.
        return this.remote;
    }

}
