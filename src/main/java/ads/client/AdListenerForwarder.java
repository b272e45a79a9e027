/*
 * Forwards ad listener events to a replaceable delegate; for the c and k events it first pulls
 * response info from the holder's response source and gives it to the holder's controller. Each
 * forward reads delegate while holding lock, so a missing delegate simply drops the event.
 */
package ads.client;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.vj;

public final class AdListenerForwarder extends w3.a_2 {
    public final AdContainer holder;
    /**
     * Null until set; while it is null, events are not forwarded.
     */
    public w3.a_2 delegate = null;
    public final Object lock = new Object();

    public AdListenerForwarder(AdContainer adContainer) {
        this.holder = adContainer;
    }

    @Override
    public final void a() {
        synchronized (this.lock) {
            w3.a_2 adListener = this.delegate;
            if (adListener != null) {
                adListener.a();
            }
        }
    }

    @Override
    public final void c(w3.h_2 error) {
        AdContainer container = this.holder;
        w3.p_2 controller = container.controller;
        AdResponseSource adResponseSource = container.responseSource;
        // Stays null when there is no response source or the remote call fails, and the controller
        // is still called with that null.
        ResponseInfoWrapper responseInfoWrapper = null;
        if (adResponseSource != null) {
            try {
                responseInfoWrapper = adResponseSource.getResponseInfo();
            } catch (RemoteException e) {
                // The RemoteException is logged and swallowed so the error still reaches the
                // delegate.
                vj.A("#007 Could not call remote method.", e);
            }
        }
        controller.a(responseInfoWrapper);
        // Response info is fetched outside the lock, so the remote call does not hold up the other
        // callbacks that synchronize on it.
        synchronized (this.lock) {
            w3.a_2 adListener = this.delegate;
            if (adListener != null) {
                adListener.c(error);
            }
        }
    }

    @Override
    public final void j() {
        synchronized (this.lock) {
            w3.a_2 adListener = this.delegate;
            if (adListener != null) {
                adListener.j();
            }
        }
    }

    @Override
    public final void k() {
        AdContainer container = this.holder;
        w3.p_2 controller = container.controller;
        AdResponseSource adResponseSource = container.responseSource;
        // Same sequence as in c: fetch response info, update the controller, then forward k to the
        // delegate.
        ResponseInfoWrapper responseInfoWrapper = null;
        if (adResponseSource != null) {
            try {
                responseInfoWrapper = adResponseSource.getResponseInfo();
            } catch (RemoteException e) {
                vj.A("#007 Could not call remote method.", e);
            }
        }
        controller.a(responseInfoWrapper);
        synchronized (this.lock) {
            w3.a_2 adListener = this.delegate;
            if (adListener != null) {
                adListener.k();
            }
        }
    }

    @Override
    public final void k0() {
        synchronized (this.lock) {
            w3.a_2 adListener = this.delegate;
            if (adListener != null) {
                adListener.k0();
            }
        }
    }

    @Override
    public final void m() {
        synchronized (this.lock) {
            w3.a_2 adListener = this.delegate;
            if (adListener != null) {
                adListener.m();
            }
        }
    }
}
