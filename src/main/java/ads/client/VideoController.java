/*
 * Binder interface contract for driving video playback and its sound, reading playback state, and
 * attaching listeners, callbacks, names and reported events.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.ni;
import com.google.android.gms.internal.ads.wg;

import java.util.List;

public interface VideoController extends IInterface {
    void play();

    void pause();

    void setMuted(boolean muted);

    float getAspectRatio();

    boolean isPlaying();

    void setPlaybackListener(wg listener);

    /**
     * Returns a raw List, so this contract does not fix the element type.
     */
    List getChildren();

    void reportDetail(d5.IObjectWrapper iObjectWrapper, String str);

    void reportEvent(d5.IObjectWrapper iObjectWrapper, String str);

    /**
     * This is the only method here that declares RemoteException, so callers must catch or rethrow
     * it.
     */
    void setAutoPlay(boolean autoPlay) throws RemoteException;

    void setVolume(float f);

    void setVideoLifecycleCallbacks(VideoLifecycleCallbacks videoLifecycleCallbacks);

    void setAdCallback(ni callback);

    void setTag(String name);

    void setLabel(String str);

    void setChildListener(VideoStateListener videoStateListener);

    void setContent(String content);

    String getVersion();
}
