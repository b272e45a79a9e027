/*
 * Binder interface that returns an adapter creator and the lite SDK version.
 */
package ads.client;

import android.os.IInterface;

import com.google.android.gms.internal.ads.ni;

public interface LiteSdkInfo extends IInterface {
    ni getAdapterCreator();

    LiteSdkVersionParcel getLiteSdkVersion();
}
