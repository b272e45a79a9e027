/*
 * A single-method contract; each implementer interprets data according to what.
 */
package messaging;

/**
 * Receives a message forwarded by a background job: a what code and its object.
 */
public interface MessageTarget {
    void dispatch(int what, Object data);
}
