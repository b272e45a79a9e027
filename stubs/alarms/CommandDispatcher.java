package alarms;

import android.content.Intent;

import java.util.ArrayList;

/** Stand-in for WorkManager's SystemAlarmDispatcher: queued commands with their start ids. */
public class CommandDispatcher {
    public final ArrayList<Intent> commands = new ArrayList<>();

    /**
     * This stub always queues the intent and returns true, without WorkManager's action checks or
     * its command processing.
     */
    public boolean add(Intent intent, int startId) {
        intent.putExtra("KEY_START_ID", startId);
        commands.add(intent);
        return true;
    }
}
