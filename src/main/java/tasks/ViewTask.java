/*
 * Base class for cell jobs. The constructor tags the view with tag, and run calls execute. The
 * executor calls setPosition to record itself and the job's queue position, and compareTo puts
 * higher positions first.
 */
package tasks;

import android.view.View;

import com.elrelia.component.Threading.AdapterRunnable;
import com.elrelia.component.Threading.ThreadExecutor;

/**
 * Background job for a list cell: the cell's view is tagged with the position the job was queued
 * for, so the job can tell whether the view was rebound meanwhile. Queued on a ThreadExecutor,
 * the most recently queued jobs run first.
 */
public abstract class ViewTask implements AdapterRunnable {
    public final View view;
    public final int tag;
    public ThreadExecutor service;
    public int pos;

    public ViewTask(View view, int tag) {
        this.view = view;
        this.tag = tag;
        // The view is tagged when the job is created, so a later job for the same view overwrites
        // the tag, and an earlier job can detect that by comparing it.
        view.setTag(tag);
    }

    public abstract void execute();

    @Override
    public void run() {
        execute();
    }

    @Override
    public void setPosition(ThreadExecutor service, int pos) {
        this.service = service;
        this.pos = pos;
    }

    // Jobs queued later sort first, so the cells the user looks at now load first.
    @Override
    public int compareTo(Object another) {
        if (another instanceof ViewTask) {
            // Reversed comparison: pos 7 sorts before pos 3, so an ordering that takes the
            // smallest first runs the last-queued job first.
            return Integer.compare(((ViewTask) another).pos, pos);
        }
        // Any other object compares equal, so nothing orders a ViewTask against other runnables.
        return 0;
    }
}
