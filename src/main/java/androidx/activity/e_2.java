/*
 * Function0 callback with two actions: kind 0 reports the activity as fully drawn, and any other
 * kind checks the gallery's current folder and asks for write access when it cannot be written.
 */
package androidx.activity;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import com.elrelia.component.activity.GalleryFragment;
import com.elrelia.component.activity.PickFolder;

/**
 * Callback whose action is chosen by a. Case 0 returns null; the folder action returns
 * Unit.INSTANCE.
 */
public final class e_2 implements Function0<Object> {
    public final int a;
    public final Object b;

    public e_2(Object obj, int i) {
        this.a = i;
        this.b = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.a) {
            case 0:
                ((Activity) this.b).reportFullyDrawn();
                return null;
            default:
                GalleryFragment galleryFragment = (GalleryFragment) this.b;
                // getClass() acts as a null check, so a null currentFolder throws
                // NullPointerException before canWrite() is reached.
                galleryFragment.currentFolder.getClass();
                if (!galleryFragment.currentFolder.canWrite()) {
                    PickFolder.requestWriteAccess(galleryFragment.hostActivity, galleryFragment.currentFolder);
                }
                return Unit.INSTANCE;
        }
    }
}
