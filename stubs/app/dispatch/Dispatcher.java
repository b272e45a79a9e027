package app.dispatch;

/** Stand-in for an event dispatcher with one callback. */
public class Dispatcher {
    public Object callback;

    public void setCallback(Object callback) {
        this.callback = callback;
    }
}
