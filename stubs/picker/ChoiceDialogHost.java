package picker;

/**
 * Stand-in for the library dialog host whose button click is handed on (a Material picker
 * dialog's button listener); the host says what a click does.
 */
public interface ChoiceDialogHost {
    void onButtonClicked();
}
