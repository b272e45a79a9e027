package uptime;

/**
 * Stand-in for an obfuscated clock interface of a bundled Play services library (not served): a
 * source of elapsed time in milliseconds since boot.
 */
public interface UptimeSource {
    long getElapsedTime();
}
