/*
 * Forwards a debug-level message to the Android log under a tag.
 */
package com.elrelia.component;

import android.util.Log;

public class Debug {
    public static void log(String tag, String msg){
        Log.d(tag, msg);
    }
}
