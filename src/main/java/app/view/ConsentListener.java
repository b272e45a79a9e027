/*
 * Single-method callback receiving a g value through onConsent.
 */
package app.view;

import com.google.android.gms.internal.consent_sdk.g;

public interface ConsentListener {

    void onConsent(g consent);

}
