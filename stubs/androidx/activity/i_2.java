package androidx.activity;

/** Stand-in for ComponentActivity's ActivityResultRegistry. */
public class i_2 extends androidx.activity.result.g {
}
