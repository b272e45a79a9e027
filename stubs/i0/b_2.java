package i0;

/**
 * Stand-in for an R8-renamed library class (i0.b) of an unserved AndroidX/Material library that
 * DeferredUiRunnable kind 6 hands an int to through g(int); nothing in the app creates one, so it
 * is left abstract.
 */
public abstract class b_2 {
    public abstract void g(int value);
}
