/*
 * Callback interface receiving a new boolean hold state.
 */
package com.elrelia.component.view;

public interface HoldStateListener {

    public void onHoldState(boolean newState);

}
