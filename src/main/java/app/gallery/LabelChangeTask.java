/*
 * Background job that writes the chosen label for the loader's item through the store in the
 * environment's first slot. Unlike RatingUpdateTask, it posts no refresh afterwards.
 */
package app.gallery;

import com.elrelia.component.Threading.ThreadRunnable;

public final class LabelChangeTask extends ThreadRunnable {
    public final LabelChangeListener owner;
    public final String label;

    public LabelChangeTask(LabelChangeListener labelChangeListener, String str) {
        this.owner = labelChangeListener;
        this.label = str;
    }

    @Override
    public final void run() {
        RatingLoader loader = this.owner.owner;
        ((androidx.emoji2.text.v_2) loader.env.first).I(loader.item, this.label);
    }
}
