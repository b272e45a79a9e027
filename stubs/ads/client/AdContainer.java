package ads.client;

import android.view.ViewGroup;

/** Stand-in for the Mobile Ads view holder: the layout the ad view is added to. */
public class AdContainer {
    public ViewGroup layout;
}
