/*
 * Moves a seek bar's progress from its current value to target over ten steps, about 16 ms apart.
 * Each step's value is posted to the bar's UI thread, so this thread only does the arithmetic and
 * the sleeping.
 */
package animation;

import com.elrelia.component.view.ButtonSeekBar;

/**
 * Moves a ButtonSeekBar's progress to a target value in small steps (kind 2, ButtonSeekBar.animateTo),
 * setting each step on the bar's UI thread.
 */
public final class SeekAnimationThread extends Thread {
    private static final int STEPS = 10;
    private static final long STEP_MS = 16;

    public final ButtonSeekBar owner;
    public final ButtonSeekBar seekBar;
    public final int target;
    public final int kind;

    public SeekAnimationThread(ButtonSeekBar owner, ButtonSeekBar seekBar, int target, int kind) {
        this.owner = owner;
        this.seekBar = seekBar;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        final int start = seekBar.getProgress();
        for (int i = 1; i <= STEPS; i++) {
            // The steps are linear and integer division truncates. Example: start 20, target 70
            // gives 25 at step 1, 45 at step 5 and exactly 70 at step 10.
            final int value = start + (target - start) * i / STEPS;
            // setProgress must run on the UI thread, so each value is posted instead of set from
            // here.
            seekBar.post(() -> seekBar.setProgress(value));
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                // An interrupt ends the animation at whatever step was posted last.
                return;
            }
        }
    }
}
