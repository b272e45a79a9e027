/*
 * Callback interface notified with an array of strings.
 */
package app.ui;

public interface StringArrayListener {
    void onStringsReady(final String[] strings);
}
