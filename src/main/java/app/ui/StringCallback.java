/*
 * Abstract one-method callback that receives a single string result.
 */
package app.ui;

public abstract class StringCallback {
   public abstract void onResult(String value);
}
