/*
 * Single-method callback receiving a decode result through onResult.
 */
package app.view;

public interface ResultListener {
    void onResult(DecodeResult result);
}
