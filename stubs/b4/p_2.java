package b4;

/**
 * Stand-in for the Mobile Ads SDK's internal service holder: A is the single instance and c its
 * intent utility.
 */
public final class p_2 {
    public static final p_2 A = new p_2();
    public final e4.b0_2 c = new e4.b0_2();
}
