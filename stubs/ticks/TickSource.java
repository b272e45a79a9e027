package ticks;

/**
 * Stand-in for an obfuscated clock interface of a bundled Play services library: a
 * source of elapsed time in milliseconds since boot.
 */
public interface TickSource {
    long getElapsedTime();
}
