/*
 * Functional interface for deferred work whose result the caller casts.
 */
package callbacks;

/** A callback without arguments that returns a result (kotlin's Function0 shape). */
public interface InvocableCallback {
    Object invoke();
}
