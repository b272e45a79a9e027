package ads.client;

import com.elrelia.component.Threading.ThreadExecutor;

/**
 * Holder of several screens' helpers (merged), its slots typed by the screen that made it. As
 * QuickView's rating environment: first is the rating and label store, second the activity,
 * fourth its SharedPreferences, fifth an optional Runnable run on the UI thread after a rating
 * changed, and executorHolder the executor the rating loads run on.
 */
public final class NsdHelper {
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
    public Object fifth;
    public Object activity;
    public ThreadExecutor executorHolder;

    public NsdHelper(Object store, Object activity, Object preferences, Object refresh, ThreadExecutor executor) {
        this.first = store;
        this.second = activity;
        this.activity = activity;
        this.fourth = preferences;
        this.fifth = refresh;
        this.executorHolder = executor;
    }
}
