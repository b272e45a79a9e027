package s3;

/** Stand-in for the Firebase event store's Metadata pair. */
public final class e_2 {
    public final String a;
    public final String b;

    public e_2(String key, String value) {
        this.a = key;
        this.b = value;
    }
}
