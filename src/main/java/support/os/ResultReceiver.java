/*
 * Defines a Binder interface that delivers a result code and an optional Bundle to a receiver,
 * which may be in another process. Stub.asInterface turns an IBinder into a ResultReceiver. A call
 * on a Proxy writes the interface token, the code and a flagged Bundle into a Parcel and sends it
 * one-way. The remote Stub.onTransact checks the token, reads the fields in the same order and
 * calls its own onResult. ParcelUtil holds the null-flag encoding both sides share, and
 * DefaultImpl is a receiver that does nothing and has no binder.
 */
package support.os;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface ResultReceiver extends IInterface {
    /**
     * Every '$' becomes '.', giving a dotted interface name. Stub registers under this name, Proxy
     * writes it as the token and onTransact checks it, so all three must agree.
     */
    String DESCRIPTOR = ("android$support$v4$os$IResultReceiver2").replace('$', '.');

    void onResult(int resultCode, Bundle resultData) throws RemoteException;

    public static class ParcelUtil {
        public static Object readParcelable(Parcel in, Parcelable.Creator creator) {
            return readTypedObject(in, creator);
        }

        public static void writeParcelable(Parcel out, Parcelable val, int flags) {
            writeTypedObject(out, val, flags);
        }

        // A leading int marks whether a non-null object follows
        public static <T> T readTypedObject(Parcel in, Parcelable.Creator<T> creator) {
            // Any nonzero flag counts as present, so reading accepts more than the 1 that
            // writeTypedObject writes.
            if (in.readInt() != 0) {
                return creator.createFromParcel(in);
            }
            return null;
        }

        /**
         * Writes 1 and then the object, or only 0 for null. The reading side must consume exactly
         * this layout or every later field shifts.
         */
        public static <T extends Parcelable> void writeTypedObject(Parcel out, T val, int flags) {
            if (val != null) {
                out.writeInt(1);
                val.writeToParcel(out, flags);
                return;
            }
            out.writeInt(0);
        }
    }

    public static abstract class Stub extends Binder implements ResultReceiver {
        public static final int TRANSACTION_onResult = 1;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // callers in the same process get the Stub back directly instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static ResultReceiver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // When the binder lives in another process, or its local interface has a different
            // type, calls go through a Proxy that marshals them into parcels.
            if (iin == null || !(iin instanceof ResultReceiver)) {
                return new Proxy(binder);
            }
            return (ResultReceiver) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // TRANSACTION_onResult is 1, which equals FIRST_CALL_TRANSACTION, so it falls in this
            // range. A parcel that lacks the matching token makes enforceInterface throw.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            // The reply to IBinder.INTERFACE_TRANSACTION is the descriptor.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            } else if (code != TRANSACTION_onResult) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // Reads the result code first and then the flagged Bundle, mirroring the write
                // order in Proxy.onResult. A 0 flag yields a null Bundle.
                onResult(data.readInt(), (Bundle) ResultReceiver.ParcelUtil.readParcelable(data, Bundle.CREATOR));
                return true;
            }
        }

        public static class Proxy implements ResultReceiver {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return ResultReceiver.DESCRIPTOR;
            }

            @Override
            public void onResult(int resultCode, Bundle resultData) throws RemoteException {
                // The parcel comes from a shared pool and must go back through recycle() once the
                // call is done.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ResultReceiver.DESCRIPTOR);
                    _data.writeInt(resultCode);
                    ResultReceiver.ParcelUtil.writeParcelable(_data, resultData, 0);
                    // FLAG_ONEWAY: the call does not wait and no reply parcel is passed.
                    this.mRemote.transact(TRANSACTION_onResult, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Returns the parcel to the pool even when transact throws.
                    _data.recycle();
                }
            }
        }
    }

    public static class DefaultImpl implements ResultReceiver {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            // No binder backs this receiver, so asBinder returns null and onResult drops every
            // result.
            return null;
        }

        @Override
        public void onResult(int resultCode, Bundle resultData) throws RemoteException {
        }
    }
}
