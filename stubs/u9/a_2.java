package u9;

/** Stand-in for kotlin.jvm.functions.Function0 as the shrunk code names it. */
public interface a_2 {
    Object invoke();
}
