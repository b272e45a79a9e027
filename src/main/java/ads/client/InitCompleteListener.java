/*
 * Binder interface with a single callback for completed initialization.
 */
package ads.client;

import android.os.IInterface;

public interface InitCompleteListener extends IInterface {
    void onInitComplete();
}
