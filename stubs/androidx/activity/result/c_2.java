package androidx.activity.result;

/** Stand-in for androidx.activity.result.ActivityResultCallback (f = onActivityResult). */
public interface c_2 {
    void f(Object result);
}
