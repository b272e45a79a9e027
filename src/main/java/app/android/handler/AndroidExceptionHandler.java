/*
 * Forwards a throwable to the platform's uncaught-exception pre-handler, found by reflection on
 * Thread, but only on API levels 26 and 27. The volatile _preHandler field caches the lookup: it
 * holds the handler object itself until a lookup has run, then the found Method or null, so later
 * calls skip getDeclaredMethod.
 */
package app.android.handler;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlinx.coroutines.o_2;

import app.coroutines.AbstractCoroutineElement;
import app.coroutines.ExceptionHandler;

public final class AndroidExceptionHandler extends AbstractCoroutineElement implements ExceptionHandler {
    private volatile Object _preHandler;

    public AndroidExceptionHandler() {
        super(o_2.a);
        // Using this as the first value marks the lookup as not yet done, since null already means
        // that no usable method was found.
        this._preHandler = this;
    }

    public final void invokePreHandler(Throwable th) throws IllegalAccessException, InvocationTargetException {
        Method getUncaughtExceptionPreHandler;
        if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 28) {
            Object obj = this._preHandler;
            if (obj != this) {
                getUncaughtExceptionPreHandler = (Method) obj;
            } else {
                try {
                    Method getUncaughtExceptionPreHandler2 = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
                    // A method that is not both public and static counts as absent, because it is
                    // later invoked with a null receiver.
                    if (!Modifier.isPublic(getUncaughtExceptionPreHandler2.getModifiers()) || !Modifier.isStatic(getUncaughtExceptionPreHandler2.getModifiers())) {
                        getUncaughtExceptionPreHandler2 = null;
                    }
                    getUncaughtExceptionPreHandler = getUncaughtExceptionPreHandler2;
                } catch (Throwable unused) {
                    getUncaughtExceptionPreHandler = null;
                }
                this._preHandler = getUncaughtExceptionPreHandler;
            }
            Object invoke = getUncaughtExceptionPreHandler != null ? getUncaughtExceptionPreHandler.invoke(null, new Object[0]) : null;
            // Only a result that really is an UncaughtExceptionHandler is called; any other return
            // value, or a missing method, makes the call do nothing.
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = invoke instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler) invoke : null;
            if (uncaughtExceptionHandler != null) {
                uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), th);
            }
        }
    }
}
