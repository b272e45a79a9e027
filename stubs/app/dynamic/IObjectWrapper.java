package app.dynamic;

/** Stand-in for com.google.android.gms.dynamic.IObjectWrapper. */
public interface IObjectWrapper {
}
