package app.registry;

/** Stand-in for a registry object handed to ViewBridge. */
public class Registry {
}
