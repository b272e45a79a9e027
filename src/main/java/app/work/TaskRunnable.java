package app.work;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elrelia.component.activity.AutoOffsetThread;
import com.elrelia.component.activity.Develop;
import com.elrelia.component.activity.DevelopWorkerThread;
import com.elrelia.component.activity.ImportTask;
import com.elrelia.component.exif.Exif;
import app.crop.XmpSidecar;
import com.tssystems.photomate3.R;

import app.crop.XmpSidecar;

import java.util.ArrayList;

import alert.AlertParams;
import dialog.DialogBuilder;

/**
 * UI-thread action chosen by kind, acting on target with argument. Kinds 6 and 7 serve Develop:
 * 6 shows the exif of the loaded image, 7 ends the automatic clone offset. Kinds 20 and 21 serve the
 * camera import: 20 reports a source file that could not be deleted after a move, 21 lists the
 * files that failed to import. Kinds 3, 5 and 27 serve Develop too (XMP text applied, share export
 * started, batch update done); 24 is fragment strict mode's death penalty; 9 hands an ad request
 * to a ResultCallback once consent allows it.
 */
public final class TaskRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final Object argument;

    public TaskRunnable(Object target, int kind, Object argument) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 20: {
                Activity activity = ((ImportTask) this.target).camera;
                Toast.makeText(activity, activity.getString(R.string.errorDelete) + ": " + this.argument, Toast.LENGTH_LONG).show();
                return;
            }
            case 21: {
                Activity activity = ((ImportTask) this.target).camera;
                ArrayList failed = (ArrayList) this.argument;
                DialogBuilder builder = new DialogBuilder(activity);
                builder.setTitle(R.string.xmpImportError);
                builder.setMessage(TextUtils.join("\n", failed));
                ((AlertParams) builder.params).cancelable = true;
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
                return;
            }
            case 6: {
                // Develop: the exif of the image just loaded.
                Develop develop = (Develop) ((DevelopWorkerThread) this.target).owner;
                develop.showExif((Exif) this.argument);
                return;
            }
            case 7: {
                // Develop auto clone offset done (AutoOffsetThread): close the progress and render.
                Develop develop = ((AutoOffsetThread) this.target).develop;
                ((ProgressDialog) this.argument).cancel();
                develop.applyXmp(develop.xmpSidecar, true);
                return;
            }
            case 3:
                // Develop: XMP text entered in the dialog (ClickDispatcher kind 1) replaces the
                // sidecar's settings; the refresh task then updates the screen.
                ((XmpSidecar) this.target).loadXmpString((String) this.argument);
                return;
            case 5: {
                // Develop share: once the sidecar is ready, the export worker gets the current file
                // and its settings.
                Develop develop = (Develop) this.target;
                Intent intent = (Intent) this.argument;
                intent.putExtra("file", develop.currentFile.toString());
                intent.putExtra("XMP", develop.xmpSidecar.toXmlString());
                develop.startActivity(intent);
                return;
            }
            case 9:
                // The consent check passed (ClickDispatcher kind 9): the ad request goes to the
                // screen's ResultCallback.
                ((com.elrelia.component.activity.ResultCallback) this.target).onResult(new adcore.RequestConfigurationCallback());
                return;
            case 24: {
                // Fragment strict mode, PENALTY_DEATH: target is the fragment's class name.
                RuntimeException violation = (RuntimeException) this.argument;
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + this.target, violation);
                throw violation;
            }
            case 27:
                // DevelopWorkerThread: every file was updated, the completion callback runs.
                if (this.argument != null) {
                    ((Runnable) this.argument).run();
                }
                return;
            default:
                return;
        }
    }
}
