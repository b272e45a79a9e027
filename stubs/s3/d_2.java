package s3;

/**
 * Stand-in for the Firebase transport event store's internal Function (Firebase is not served):
 * work done with an open database.
 */
public interface d_2<I, O> {
    O apply(I input);
}
