/*
 * Handles clicks on the debug menu by comparing the clicked index against five ids fixed at
 * construction. The share choice turns the host task's query-encoded debug info into a readable
 * dialog. Creative preview and troubleshooting post a DebugMenuAction to gp.a. Shake and none
 * consult the gesture manager first. They either post an action straight to gp.e or give gp.a a
 * RunnableTask that may start a debug session or post a different action to gp.e.
 */
package app.compat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import core.AppContext;

import com.google.android.gms.internal.ads.fp;
import com.google.android.gms.internal.ads.gp;
import com.google.android.gms.internal.ads.u40;
import com.google.android.gms.internal.ads.vj;

import com.elrelia.component.activity.DialogActionListener2;

import java.util.HashMap;
import java.util.Set;

public final class DebugMenuClickListener implements DialogInterface.OnClickListener {
    public final ProgressTask host;
    /**
     * These ids are compared to the clicked position in order. If two ids are equal, the earlier
     * branch in onClick wins.
     */
    public final int shareId;
    public final int creativePreviewId;
    public final int troubleshootId;
    public final int shakeId;
    public final int noneId;

    public DebugMenuClickListener(ProgressTask progressTask, int i, int i2, int i3, int i4, int i5) {
        this.host = progressTask;
        this.shareId = i;
        this.creativePreviewId = i2;
        this.troubleshootId = i3;
        this.shakeId = i4;
        this.noneId = i5;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ProgressTask progressTask = this.host;
        u40 gestureManager = progressTask.gestureManager;
        Context context = progressTask.context;
        if (i == this.shareId) {
            // An AlertDialog needs an Activity context. Any other context only logs a message and
            // shows nothing.
            if (!(context instanceof Activity)) {
                vj.u("Can not create dialog without Activity Context");
                return;
            }
            String str = progressTask.debugInfo;
            String str2 = "No debug information";
            if (!TextUtils.isEmpty(str)) {
                // Each "+" is rewritten as "%20" so that it decodes to a space. The text is then
                // attached as an already-encoded query.
                String replaceAll = str.replaceAll("\\+", "%20");
                Uri build = new Uri.Builder().encodedQuery(replaceAll).build();
                StringBuilder sb = new StringBuilder();
                IntentLauncher intentLauncher = AppContext.INSTANCE.intentLauncher;
                HashMap params = IntentLauncher.parseQueryParameters(build);
                // Each parameter becomes "key = value" followed by a blank line, in HashMap
                // iteration order rather than query order. For example, "a=1&b=2" can give "a =
                // 1\n\nb = 2" after the trim.
                for (String str3 : (Set<String>) params.keySet()) {
                    sb.append(str3);
                    sb.append(" = ");
                    sb.append((String) params.get(str3));
                    sb.append("\n\n");
                }
                String trim = sb.toString().trim();
                // When no parameters produce text, the placeholder stays, so the dialog never
                // shows an empty message.
                if (!TextUtils.isEmpty(trim)) {
                    str2 = trim;
                }
            }
            IntentLauncher intentLauncher2 = AppContext.INSTANCE.intentLauncher;
            AlertDialog.Builder f = IntentLauncher.createDialogBuilder(context);
            f.setMessage(str2);
            f.setTitle("Ad Information");
            // Share passes the displayed text to DialogActionListener2 with code 8. Close uses the
            // shared no-op listener, so it only dismisses the dialog.
            f.setPositiveButton("Share", new DialogActionListener2(progressTask, 8, str2, false));
            f.setNegativeButton("Close", NoOpClickListener.INSTANCE);
            f.create().show();
        } else if (i == this.creativePreviewId) {
            vj.o("Debug mode [Creative Preview] selected.");
            gp.a.execute(new DebugMenuAction(progressTask, 0));
        } else if (i == this.troubleshootId) {
            vj.o("Debug mode [Troubleshooting] selected.");
            gp.a.execute(new DebugMenuAction(progressTask, 2));
        } else if (i == this.shakeId) {
            fp fpVar = gp.e;
            fp fpVar2 = gp.a;
            // When f() is true, action 4 goes straight to gp.e. Otherwise RunnableTask mode 1 runs
            // on gp.a. It posts action 5 only if a debug session is already active, and otherwise
            // starts one.
            if (gestureManager.f()) {
                fpVar.execute(new DebugMenuAction(progressTask, 4));
            } else {
                fpVar2.execute(new RunnableTask(progressTask, fpVar, 1));
            }
        } else if (i == this.noneId) {
            fp fpVar3 = gp.e;
            fp fpVar4 = gp.a;
            // This follows the same pattern as shake: action 3 runs directly, while the
            // RunnableTask path (mode 0) posts action 1 only once a session is active.
            if (gestureManager.f()) {
                fpVar3.execute(new DebugMenuAction(progressTask, 3));
            } else {
                fpVar4.execute(new RunnableTask(progressTask, fpVar3, 0));
            }
        }
    }
}
