/*
 * Immutable holder for one untyped value, which the receiver casts.
 */
package app.wrapper;

/** Carries one object to a listener that takes it in a wrapper (ChoiceClickListener kind 1). */
public final class BundleWrapper {
    public final Object value;

    public BundleWrapper(Object value) {
        this.value = value;
    }
}
