/*
 * Callback interface with one method that receives a RequestConfigurationCallback.
 */
package com.elrelia.component.activity;

import adcore.RequestConfigurationCallback;

public interface ResultCallback {
    void onResult(RequestConfigurationCallback requestConfigurationCallback);
}
