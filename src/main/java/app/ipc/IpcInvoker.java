/*
 * Declares a Binder interface for one remote call that sends a Bundle and an optional callback,
 * and gets a Bundle back. Stub.asInterface turns an IBinder into an IpcInvoker, and Proxy marshals
 * the arguments, sends transaction code 1 and unmarshals the reply.
 */
package app.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IpcInvoker extends IInterface {
    Bundle invokeRemote(Bundle bundle, RemoteCallback remoteCallback) throws RemoteException;

    public static abstract class Stub extends Binder implements IpcInvoker {
        public static IpcInvoker asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterfaceQueryLocalInterface = binder.queryLocalInterface("com.vivo.vms.IPCInvoke");
            // The local object is used directly only when it implements IpcInvoker; otherwise,
            // including when the lookup returns null, the raw binder is wrapped in a Proxy.
            return (iInterfaceQueryLocalInterface == null || !(iInterfaceQueryLocalInterface instanceof IpcInvoker)) ? new Proxy(binder) : (IpcInvoker) iInterfaceQueryLocalInterface;
        }

        public static IpcInvoker getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IpcInvoker {
            public static IpcInvoker sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public Bundle invokeRemote(Bundle bundle, RemoteCallback remoteCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.vms.IPCInvoke");
                    // The 1 or 0 flag tells the receiver whether a Bundle follows, so a null
                    // argument arrives as null.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(remoteCallback != null ? remoteCallback.asBinder() : null);
                    // If transact returns false and a default implementation is set, the call goes
                    // to that implementation; otherwise readException rethrows any exception the
                    // remote side wrote.
                    if (this.mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                    }
                    return Stub.getDefaultImpl().invokeRemote(bundle, remoteCallback);
                } finally {
                    // Both parcels are recycled on every exit path, including when an exception is
                    // thrown.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
