package app.core;

/** Stand-in for ML Kit's latency statistics builder. */
public class StatsBuilder {
    public final int version;
    public long mean;
    public long max;
    public long p75;
    public long median;
    public long p25;
    public long min;

    public StatsBuilder(int version) {
        this.version = version;
    }
}
