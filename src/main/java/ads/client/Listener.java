/*
 * Binder interface contract for registering an event listener and for signalling readiness.
 */
package ads.client;

import android.os.IInterface;

public interface Listener extends IInterface {

    void addListener(EventListener eventListener);

    void notifyReady();

}
