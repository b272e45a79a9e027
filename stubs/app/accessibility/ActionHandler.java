package app.accessibility;

/** Stand-in for an accessibility action handler. */
public interface ActionHandler {
}
