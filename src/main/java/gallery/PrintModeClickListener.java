package gallery;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;

import com.elrelia.component.activity.BaseActivity;
import com.elrelia.component.decoder.v2.BitmapData;

import app.filebrowser.ExtendedFile;
import decoder.ImageDecoder;
import print.PrintHandler;

/**
 * One of the two buttons of the print dialog: mode 0 prints the image cropped to fill the page,
 * mode 1 fits it whole. The files are decoded off the UI thread and printed one job each.
 */
public final class PrintModeClickListener implements View.OnClickListener {
    public final PrintHandler printHandler;
    public final ExtendedFile[] files;
    public final AlertDialog dialog;
    public final int mode;

    public PrintModeClickListener(PrintHandler printHandler, ExtendedFile[] files, AlertDialog dialog, int mode) {
        this.printHandler = printHandler;
        this.files = files;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        printHandler.setScaleMode(mode == 0 ? PrintHandler.SCALE_MODE_FILL : PrintHandler.SCALE_MODE_FIT);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (final ExtendedFile file : files) {
                    if (file == null) {
                        continue;
                    }
                    BitmapData data = ImageDecoder.decode(file, ImageDecoder.createInfo((BaseActivity) printHandler.activity, 5));
                    if (data == null || !data.isValid()) {
                        continue;
                    }
                    data.rotateBitmap(file);
                    final Bitmap bitmap = data.getBitmap();
                    printHandler.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            printHandler.printBitmap(file.getName(), bitmap);
                        }
                    });
                }
            }
        }).start();
    }
}
