package s3;

/**
 * Stand-in for the Firebase transport event store's internal Function:
 * work done with an open database.
 */
public interface d_2<I, O> {
    O apply(I input);
}
