package com.google.android.gms.ads.nonagon.signalgeneration;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.internal.ads.zzaqr;

/** Stand-in for the Mobile Ads tagging JS interface: context (a), view (b), signal appender (c), pinger (h). */
public class a_2 {
    public Context a;
    public View b;
    public SignalAppender c;
    public UrlPinger h;

    public interface SignalAppender {
        Uri a(Uri uri, Context context, View view, Activity activity) throws zzaqr;
    }

    public interface UrlPinger {
        void a(String url, Object extras);
    }
}
