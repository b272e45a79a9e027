package print;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for androidx.print.PrintHelper (AndroidX is not served): prints one bitmap on one page
 * through the framework's PrintManager, either filling the page (crop, SCALE_MODE_FILL) or fitting
 * it whole (SCALE_MODE_FIT).
 */
public final class PrintHandler {
    public static final int SCALE_MODE_FIT = 1;
    public static final int SCALE_MODE_FILL = 2;

    public final Activity activity;
    public final int kind;
    public int scaleMode = SCALE_MODE_FILL;

    /** PrintHelper(Context). */
    public PrintHandler(Activity activity) {
        this(activity, 0);
    }

    public PrintHandler(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    public void setScaleMode(int mode) {
        scaleMode = mode;
    }

    public void printBitmap(final String jobName, final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        PrintManager printManager = (PrintManager) activity.getSystemService(Activity.PRINT_SERVICE);
        final int mode = scaleMode;
        PrintAttributes.MediaSize size = bitmap.getWidth() > bitmap.getHeight()
                ? PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE : PrintAttributes.MediaSize.UNKNOWN_PORTRAIT;
        PrintAttributes attributes = new PrintAttributes.Builder().setMediaSize(size)
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR).build();
        printManager.print(jobName, new PrintDocumentAdapter() {
            private PrintAttributes printAttributes;

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                                 LayoutResultCallback callback, Bundle extras) {
                printAttributes = newAttributes;
                PrintDocumentInfo info = new PrintDocumentInfo.Builder(jobName)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO).setPageCount(1).build();
                callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                                WriteResultCallback callback) {
                PrintedPdfDocument document = new PrintedPdfDocument(activity, printAttributes);
                try {
                    PdfDocument.Page page = document.startPage(1);
                    RectF content = new RectF(page.getInfo().getContentRect());
                    Canvas canvas = page.getCanvas();
                    float scaleX = content.width() / bitmap.getWidth();
                    float scaleY = content.height() / bitmap.getHeight();
                    float scale = mode == SCALE_MODE_FIT ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    matrix.postTranslate(content.left + (content.width() - bitmap.getWidth() * scale) / 2f,
                            content.top + (content.height() - bitmap.getHeight() * scale) / 2f);
                    canvas.clipRect(content);
                    canvas.drawBitmap(bitmap, matrix, null);
                    document.finishPage(page);
                    try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                        document.writeTo(out);
                    }
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (IOException e) {
                    callback.onWriteFailed(e.getMessage());
                } finally {
                    document.close();
                }
            }
        }, attributes);
    }
}
