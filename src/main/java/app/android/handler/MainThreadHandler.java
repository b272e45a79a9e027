/*
 * Creates a Handler for the main looper whose messages are asynchronous where the platform allows
 * it. At class load one is wrapped in a HandlerContext, and any failure is caught so that loading
 * the class does not fail.
 */
package app.android.handler;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import kotlin.Result;

public abstract class MainThreadHandler {
    private static volatile Choreographer choreographer;

    static {
        Object success;
        try {
            success = Result.constructor_impl(new HandlerContext(MainThreadHandler.createMainHandler(Looper.getMainLooper()), false));
        } catch (Throwable th) {
            success = Result.constructor_impl(new Result.Failure(th));
        }
        // If building the context threw, the Result holds a Failure and mainContext becomes null.
        HandlerContext mainContext = (HandlerContext) (Result.isFailure_impl(success) ? null : success);
    }

    public static final Handler createMainHandler(Looper mainLooper) {
        try {
            // API 28 and later expose createAsync, which is called by reflection.
            if (Build.VERSION.SDK_INT >= 28) {
                Object invoke = Handler.class.getDeclaredMethod("createAsync", new Class[]{Looper.class}).invoke(null, new Object[]{mainLooper});
                return (Handler) invoke;
            }
            Handler handler;
            try {
                // Below API 28 the constructor taking an async flag is tried with true; if it does
                // not exist, a plain handler is made instead.
                handler = Handler.class.getDeclaredConstructor(new Class[]{Looper.class, Handler.Callback.class, Boolean.TYPE}).newInstance(mainLooper, null, Boolean.TRUE);
            } catch (NoSuchMethodException unused) {
                handler = new Handler(mainLooper);
            }
            return handler;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast is not checked and the throwable is rethrown unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(th).
        throw (T) thrown;
    }
}
