package appcompat;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

/**
 * Stand-in for androidx.appcompat.app.AlertController: a dialog's buttons, the messages they send
 * when clicked, and the handler that dismisses the dialog (message 1).
 */
public class DialogHolder {
    public final DialogInterface dialog;
    public final Handler handler;
    public Button positiveButton;
    public Button negativeButton;
    public Button neutralButton;
    public Message positiveMessage;
    public Message negativeMessage;
    public Message neutralMessage;

    public DialogHolder(DialogInterface dialog, Handler handler) {
        this.dialog = dialog;
        this.handler = handler;
    }
}
