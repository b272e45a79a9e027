package app.logging;

import app.events.CurveController;

/** Stand-in for ML Kit's log event: the built record and its priority. */
public class LogEvent {
    public final CurveController builder;
    public final int priority;

    public LogEvent(CurveController builder, int priority) {
        this.builder = builder;
        this.priority = priority;
    }

    @Override
    public String toString() {
        return "LogEvent(" + builder.type + ", " + builder.details + ")";
    }
}
