package androidx.activity;

import callbacks.InvocableCallback;
import com.elrelia.component.activity.GalleryFragment;
import com.elrelia.component.activity.PickFolder;
import results.KotlinUnit;

/**
 * Callback whose action is chosen by a. Case 0 returns null; the folder action returns
 * KotlinUnit.INSTANCE.
 */
public final class e_2 implements InvocableCallback {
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
                ((n_2) this.b).reportFullyDrawn();
                return null;
            default:
                GalleryFragment galleryFragment = (GalleryFragment) this.b;
                // Throws NullPointerException when no folder is set. Write access is only
                // requested for a folder that is not writable.
                galleryFragment.currentFolder.getClass();
                if (!galleryFragment.currentFolder.canWrite()) {
                    PickFolder.requestWriteAccess(galleryFragment.getHostActivity(), galleryFragment.currentFolder);
                }
                return KotlinUnit.INSTANCE;
        }
    }
}
