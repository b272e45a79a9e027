/*
 * Callbacks for a stacking job: progress, an index, messages and cancel.
 */
package app.gallery;

public interface StackingListener {
	public void setProgress(int progress);
	public int getIndex();
	public void showMessage(String message);
	public void cancel();
}
