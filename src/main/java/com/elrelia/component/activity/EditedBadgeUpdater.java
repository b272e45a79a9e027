/*
 * Shows or hides a container's edited badge when run; hiding uses GONE, so the badge takes no
 * layout space.
 */
package com.elrelia.component.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.tssystems.photomate3.R;

public final class EditedBadgeUpdater implements Runnable {
    public final LinearLayout container;
    public final boolean visible;

    public EditedBadgeUpdater(LinearLayout container, boolean visible) {
        this.container = container;
        this.visible = visible;
    }

    @Override
    public void run() {
        // The container must hold a view with id edited, or this call throws.
        container.findViewById(R.id.edited).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
