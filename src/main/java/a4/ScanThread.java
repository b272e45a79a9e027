/*
 * Polls the native renderer every 50 ms on its own thread and posts each new progress percentage
 * to the handler, so the receiver never reads native state itself. The loop ends on interrupt,
 * when a render that was seen running stops, when progress reaches 1.0, or after 40 idle polls. No
 * final message is sent, so the receiver never gets more than 99.
 */
package a4;

import android.os.Handler;
import android.os.Message;

import com.elrelia.renderer.NativeRenderer;

/**
 * Progress thread of NativeRenderer.renderAll (kind 7): while the native render runs, posts its
 * progress in percent (arg1, below 100) to the handler as message 7.
 */
public final class ScanThread extends Thread {
    public final Handler handler;
    public final int kind;

    public ScanThread(Handler handler, int kind) {
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Only kind 7 does work; any other kind returns at once.
        switch (kind) {
            case 7: {
                boolean started = false;
                int idle = 0;
                int last = -1;
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(50);
                        boolean running = NativeRenderer.currentTask() != 0;
                        float progress = NativeRenderer.currentProgress();
                        // Any poll that sees the task running resets idle to 0, so only
                        // consecutive idle polls add up to the limit of 40.
                        idle = running ? 0 : idle + 1;
                        // done once the render has run and stopped, reached its end, or was not
                        // seen running for two seconds
                        if ((started && !running) || progress >= 1.0f || idle >= 40) {
                            break;
                        }
                        // This is updated after the stop test, so a stop only counts once an
                        // earlier poll has seen the task running.
                        started |= running;
                        // The value is clamped to 0..99. Progress 0.456 gives 45, and a negative
                        // value gives 0.
                        int percent = Math.max(0, Math.min(99, (int) (progress * 100)));
                        if (running && percent != last) {
                            last = percent;
                            Message msg = new Message();
                            msg.what = kind;
                            msg.arg1 = percent;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (InterruptedException ignored) {
                }
                break;
            }
            default:
                break;
        }
    }
}
