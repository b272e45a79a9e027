/*
 * Immutable pair of an untyped owner and a kind number that tells its type.
 */
package callbacks;

/**
 * Carries the object a callback reports back to; kind 7: the WS-Discovery probe of an
 * app.discovery.ScanThread.
 */
public final class OwnerCallback {

	public final Object owner;
	public final int kind;

	public OwnerCallback(Object owner, int kind) {
		this.owner = owner;
		this.kind = kind;
	}
}
