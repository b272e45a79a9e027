package checks;

/** State handed from one run of a Check to the next. */
public class State {
}
