/*
 * Runs the background step for the debug menu's shake and none choices. It asks MobileAdsManager
 * whether a debug session is active for the host task's context, ad unit id and session id. If
 * none is active, it starts one and posts nothing. If one is active, it posts a DebugMenuAction to
 * the stored executor. The mode only decides which action code is posted: mode 0 posts 1, and any
 * other mode posts 5.
 */
package app.compat;

import android.content.Context;

import ads.client.MobileAdsManager;

import core.AppContext;

import com.google.android.gms.internal.ads.fp;

public final class RunnableTask implements Runnable {
    public final int mode;
    public final ProgressTask info;
    public final fp executor;

    public RunnableTask(ProgressTask progressTask, fp fpVar, int i) {
        this.mode = i;
        this.info = progressTask;
        this.executor = fpVar;
    }

    @Override
    public final void run() {
        // Any mode other than 0, including the 1 passed by the shake branch, takes the default
        // case.
        switch (this.mode) {
            case 0:
                AppContext appContext = AppContext.INSTANCE;
                MobileAdsManager manager = appContext.mobileAdsManager;
                ProgressTask taskInfo = this.info;
                Context context = taskInfo.context;
                if (!manager.isDebugSessionActive(context, taskInfo.adUnitId, taskInfo.sessionId)) {
                    // Starting a session ends the run, so the follow-up action is posted only on a
                    // later run that finds the session already active.
                    appContext.mobileAdsManager.startDebugSession(context, taskInfo.adUnitId, taskInfo.sessionId);
                    return;
                } else {
                    this.executor.execute(new DebugMenuAction(taskInfo, 1));
                    return;
                }
            default:
                AppContext appContext2 = AppContext.INSTANCE;
                MobileAdsManager manager2 = appContext2.mobileAdsManager;
                ProgressTask taskInfo2 = this.info;
                Context context2 = taskInfo2.context;
                if (!manager2.isDebugSessionActive(context2, taskInfo2.adUnitId, taskInfo2.sessionId)) {
                    appContext2.mobileAdsManager.startDebugSession(context2, taskInfo2.adUnitId, taskInfo2.sessionId);
                    return;
                } else {
                    this.executor.execute(new DebugMenuAction(taskInfo2, 5));
                    return;
                }
        }
    }
}
