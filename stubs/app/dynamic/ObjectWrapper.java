/*
 * A plain object here, while in Play services ObjectWrapper is a Binder.
 */
package app.dynamic;

/** Stand-in for com.google.android.gms.dynamic.ObjectWrapper: wraps one object. */
public final class ObjectWrapper implements IObjectWrapper {
    private final Object wrapped;

    private ObjectWrapper(Object wrapped) {
        this.wrapped = wrapped;
    }

    public static IObjectWrapper wrap(Object object) {
        return new ObjectWrapper(object);
    }

    public static Object unwrap(IObjectWrapper wrapper) {
        return wrapper instanceof ObjectWrapper ? ((ObjectWrapper) wrapper).wrapped : null;
    }
}
