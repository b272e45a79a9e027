package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Stand-in for the Play services binder proxy base: interface token (c), transact (n3). */
public class s8_2 {
    public final IBinder remote;
    public final String c;

    public s8_2(IBinder remote, String descriptor) {
        this.remote = remote;
        this.c = descriptor;
    }

    public Parcel j2() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(c);
        return parcel;
    }

    public void n3(Parcel data, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
