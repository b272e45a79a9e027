/*
 * Runnable carrying a kind in a, an int in b and two objects in c and d. It runs one of nine small
 * actions: delivering an activity result, reporting a failed IntentSender launch, or updating a
 * bottom sheet, a typeface, a command dispatcher, a progress dialog, a foreground notification or
 * stacking progress. The three constructors differ in argument order, and the third swaps which
 * object lands in c and which in d. Callers must therefore pair each kind with a constructor that
 * puts the types that case casts to into c and d.
 */
package androidx.activity;

import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.work.impl.foreground.SystemForegroundService;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.elrelia.component.activity.BackgroundWorker;
import com.tssystems.photomate3.R;

import alarms.CommandDispatcher;
import contract.ResultHolder;
import app.filebrowser.ExtendedFile;
import app.gallery.StackingListener;
import app.gallery.StackingThread;

public final class h_2 implements Runnable {
    public final int a;
    public final int b;
    public final Object d;
    public final Object c;

    public h_2(Object obj, int i, Object obj2, int i2) {
        this.a = i2;
        this.c = obj;
        this.b = i;
        this.d = obj2;
    }

    public h_2(Object obj, Object obj2, int i, int i2) {
        this.a = i2;
        this.c = obj;
        this.d = obj2;
        this.b = i;
    }

    /**
     * Unlike the other two constructors, this one puts the first object into d and the second into
     * c.
     */
    public h_2(Object obj, Object obj2, int i, int i2, boolean z) {
        this.a = i2;
        this.d = obj;
        this.c = obj2;
        this.b = i;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0: {
                androidx.activity.result.g registry = (i_2) this.c;
                Object value = ((ResultHolder) this.d).value;
                int requestCode = this.b;
                // The request code is looked up to find its key. A code with no key is ignored.
                String key = (String) registry.a.get(requestCode);
                if (key != null) {
                    androidx.activity.result.e_2 callbackHolder = (androidx.activity.result.e_2) registry.e.get(key);
                    // With no callback registered for the key, the value is stored in f and any
                    // entry for the key in g is removed.
                    if (callbackHolder == null) {
                        registry.g.remove(key);
                        registry.f.put(key, value);
                        return;
                    }
                    androidx.activity.result.c_2 callback = callbackHolder.a;
                    // The value reaches the callback only if the key is still in the launched set,
                    // which is saved as LAUNCHED_KEYS. Removing the key there means a second
                    // result for the same launch is dropped.
                    if (registry.d.remove(key)) {
                        callback.f(value);
                        return;
                    }
                    return;
                }
                return;
            }
            case 1:
                ((i_2) this.c).a(this.b, 0, new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", (IntentSender.SendIntentException) this.d));
                return;
            case 2:
                ((BottomSheetBehavior) this.c).L((View) this.d, this.b, false);
                return;
            case 3:
                ((TextView) this.d).setTypeface((Typeface) this.c, this.b);
                return;
            case 4:
                ((CommandDispatcher) this.d).add((Intent) this.c, this.b);
                return;
            case 5: {
                // Kinds 5 and 6 do the same thing. The worker's photo field must hold a
                // ProgressDialog, which gets b as its progress and the file's name as its message.
                ProgressDialog progressDialog = (ProgressDialog) ((BackgroundWorker) this.c).photo;
                progressDialog.setProgress(this.b);
                progressDialog.setMessage(((ExtendedFile) this.d).getName());
                return;
            }
            case 6: {
                ProgressDialog progressDialog2 = (ProgressDialog) ((BackgroundWorker) this.c).photo;
                progressDialog2.setProgress(this.b);
                progressDialog2.setMessage(((ExtendedFile) this.d).getName());
                return;
            }
            case 7:
                ((SystemForegroundService) this.c).e.notify(this.b, (Notification) this.d);
                return;
            default: {
                StackingThread stackingThread = (StackingThread) this.c;
                StackingListener stackingListener = stackingThread.listener;
                // Without a listener nothing is shown. Otherwise the message is the openingImage
                // string, a space and the file name, and b is then set as the progress.
                if (stackingListener != null) {
                    ExtendedFile extendedFile = (ExtendedFile) this.d;
                    stackingListener.showMessage(stackingThread.activity.getString(R.string.openingImage) + " " + extendedFile.getName());
                    stackingListener.setProgress(this.b);
                    return;
                }
                return;
            }
        }
    }
}
