/*
 * Server side of the Binder interface. A service subclasses it and implements the RemoteService
 * methods; onTransact unpacks each incoming Parcel, calls the matching method and writes the
 * result into the reply. asInterface hands callers in the same process this object directly and
 * wraps any other binder in RemoteProxy. Transaction codes and argument order must stay in step
 * with RemoteProxy.
 */
package cn.jiguang.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteStub extends Binder implements RemoteService {

    private static final String descriptor;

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
                        mask = 106;
                        break;
                    case 1:
                        mask = 85;
                        break;
                    case 2:
                        mask = 35;
                        break;
                    case 3:
                        mask = 78;
                        break;
                    default:
                        mask = 75;
                        break;
                }
                chars[index] = (char) (mask ^ chars[index]);
                index++;
            } while (length > index);
        }
        descriptor = new String(chars).intern();
    }

    public RemoteStub() {
        super();
        // Registers this object under the descriptor so queryLocalInterface finds it in the same
        // process and asInterface skips the proxy.
        this.attachInterface(this, descriptor);
    }

    public static RemoteService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        } else {
            IInterface local = binder.queryLocalInterface(descriptor);
            // queryLocalInterface returns null for a binder from another process, which leads to a
            // new RemoteProxy.
            return local != null && local instanceof RemoteService ? (RemoteService) local : new RemoteProxy(binder);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1: {
                data.enforceInterface(descriptor);
                String name = data.readString();
                // Reads arguments in the order RemoteProxy writes them: name, presence flag and
                // bundle, then mode.
                PrefBundle bundle = data.readInt() != 0 ? PrefBundle.CREATOR.createFromParcel(data) : null;
                PrefBundle result = this.syncPrefs(name, bundle, data.readInt());
                reply.writeNoException();
                if (result != null) {
                    reply.writeInt(1);
                    // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE; PrefBundle writes the same layout
                    // whatever the flags are.
                    result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case 2: {
                data.enforceInterface(descriptor);
                String name = data.readString();
                PrefBundle bundle = data.readInt() != 0 ? PrefBundle.CREATOR.createFromParcel(data) : null;
                // Java evaluates arguments left to right, so the clear flag is read before mode,
                // matching the proxy's write order.
                boolean result = this.commit(name, bundle, data.readInt() != 0, data.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 3: {
                data.enforceInterface(descriptor);
                boolean result = this.isReady();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 4: {
                data.enforceInterface(descriptor);
                // owner is read before name, in the order the proxy writes them.
                IBinder binder = this.getBinder(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeStrongBinder(binder);
                return true;
            }
            // Binder's INTERFACE_TRANSACTION code; the answer is the descriptor, so a client can
            // ask which interface this binder serves.
            case 1598968902:
                reply.writeString(descriptor);
                return true;
            default:
                // Other codes, including Binder's own system codes, go to Binder's default
                // handling.
                return super.onTransact(code, data, reply, flags);
        }
    }

}
