package app.events;

/** Stand-in for ML Kit's log event builder: event type and details. */
public class CurveController {
    public Object type;
    public Object details;
}
