/*
 * Turns export-worker messages into UI updates, in one of two modes fixed at construction: type 0
 * maps renderer stage codes to a label and a percentage on the secondary progress bar of the
 * activity's dialog. Any other type treats the message as an export event: what 0 advances the
 * main progress, what 1 ends the export with an error dialog, a debug diagnostics dialog or the
 * result viewer, and what 2 reports an existing file. All state is read from the activity passed
 * in, so the handler must run where its dialogs may be touched.
 */
package com.elrelia.component.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import androidx.fragment.app.l_2;

import alert.AlertParams;
import dialog.DialogBuilder;

import com.elrelia.renderer.NativeRenderer;
import com.tssystems.photomate3.R;

import app.ui.DoubleProgressDialog;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Handles export messages.
 * 0=render progress handler, any other type=export progress / result handler
 */
public final class ExportHandler extends Handler
{
    /**
     * Chosen once per instance; 0 selects the renderer-stage branch, every other value selects the
     * export branch.
     */
    public final int type;
    public final ExportWorkerActivity activity;

    /**
     * The same activity serves both modes, so a caller usually makes one handler per type around
     * one activity.
     */
    public ExportHandler(ExportWorkerActivity activity, int type)
    {
        this.type = type;
        this.activity = activity;
    }

    /**
     * A break inside the nested if blocks leaves the whole switch, so the early exits below skip
     * the rest of the export branch.
     */
    @Override
    public final void handleMessage(Message msg)
    {
        switch (this.type)
        {
            case 0:
            {
                // Only the known stage codes get a label; any other code leaves text null and the
                // raw arg1 is shown.
                final Context context = this.activity.hostContext;
                String text = null;
                if (msg.what == 0)
                {
                    text = context.getString(R.string.renderPrepare);
                }
                else if (msg.what == 1)
                {
                    text = context.getString(R.string.renderColorNoise);
                }
                else if (msg.what == 2)
                {
                    text = context.getString(R.string.renderInvert);
                }
                else if (msg.what == 3)
                {
                    text = context.getString(R.string.renderCa);
                }
                else if (msg.what == 4)
                {
                    text = context.getString(R.string.renderPerspective);
                }
                else if (msg.what == 5)
                {
                    text = context.getString(R.string.renderDistortion);
                }
                else if (msg.what == 6)
                {
                    text = context.getString(R.string.renderVignette);
                }
                else if (msg.what == 50)
                {
                    text = context.getString(R.string.renderMain);
                }
                else if (msg.what == 100)
                {
                    text = context.getString(R.string.renderLuminance);
                }
                else if (msg.what == 101)
                {
                    text = context.getString(R.string.renderSharpen);
                }
                else if (msg.what == 102)
                {
                    text = context.getString(R.string.renderClarity);
                }
                else if (msg.what == 103)
                {
                    text = context.getString(R.string.renderGrain);
                }
                else if (msg.what == 104)
                {
                    text = context.getString(R.string.renderDehaze);
                }
                else if (msg.what == 300)
                {
                    text = context.getString(R.string.renderHotpixel);
                }
                else if (msg.what == -100)
                {
                    text = context.getString(R.string.renderLayers);
                }
                else if (msg.what == -99)
                {
                    text = context.getString(R.string.renderSave);
                }

                // Codes -1 and -2 are not in the chain above, so text is still null here and they
                // build their own labels.
                if (msg.what == -1) // handling the file opening progress
                {
                    text = context.getString(R.string.openingImage) + " " + msg.obj + "...";
                }
                else if (msg.what == -2)
                {
                    text = context.getString(R.string.resizingBatch);
                    // Resizing is pinned at 90, the top of the range that stage percentages are
                    // scaled into.
                    msg.arg1 = 90;
                }
                else if (text != null)
                {
                    text += "...";
                    if (msg.what != -99)
                    {
                        // Stage percentages 0..100 map into 10..90, so arg1 50 becomes 10 + 40 =
                        // 50 and arg1 100 becomes 90; the save stage (-99) keeps its raw value.
                        msg.arg1 = (int) (10.0d + (msg.arg1 * 0.8d));
                    }
                }
                // For an unknown code this sets null, which clears the label.
                this.activity.progressDialog.secondaryProgressText.setText(text);

                this.activity.progressDialog.setSecondaryProgress(msg.arg1); //renderer progress set as secondary
                break;
            }
            default:
            {
                // The cast runs for every code in this branch, so obj must be a
                // DoubleProgressDialog or null; codes 0 and 1 dereference it.
                final DoubleProgressDialog dialog = (DoubleProgressDialog) msg.obj;
                if (msg.what == 0)
                {
                    dialog.setProgress(msg.arg1);

                    try
                    {
                        // Any Throwable from updating the rows is discarded, so the bar still
                        // advances even if the row view fails.
                        this.activity.updateProgressRows(dialog.progressView, msg.arg1);
                    }
                    catch(Throwable e)
                    {
                    }
                }
                else if (msg.what == 1)
                {
                    // The progress dialog closes first, whichever outcome dialog follows.
                    dialog.dialog.dismiss();
                    if (this.activity.lastError != null)
                    {
                        DialogBuilder alert = new DialogBuilder(this.activity.hostContext);
                        alert.setTitle(R.string.exportError);
                        StringWriter sw = new StringWriter();
                        PrintWriter w = new PrintWriter(sw);
                        this.activity.lastError.printStackTrace(w);
                        AlertParams alertParams = (AlertParams) alert.params;
                        // The stack trace text replaces the %1 placeholder in the localized
                        // message.
                        alertParams.message = this.activity.getString(R.string.exportErrorInfo).replace("%1", sw.toString());
                        alertParams.cancelable = true;
                        alert.setNegativeButton(R.string.cancel, null);
                        alert.show();
                    }
                    else if ((this.activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                    {
                        // Skip the diagnostics dialog if the activity is already gone.
                        if (this.activity.isFinishing() || this.activity.isDestroyed())
                        {
                            // The break leaves the switch, so no diagnostics are gathered.
                            this.activity.openResultViewer();
                            break;
                        }

                        // Debuggable builds only: collect export diagnostics and the relevant
                        // logcat lines into a dialog whose text can be copied.
                        final StringBuilder diag = new StringBuilder();
                        // Everything below is built into one string, which is both shown and
                        // handed to the copy button.
                        diag.append("=== PhotoMate Export (debug) ===\n");
                        diag.append("Time: ").append(new java.util.Date().toString()).append('\n');
                        diag.append("Device: ").append(android.os.Build.MANUFACTURER).append(' ')
                            .append(android.os.Build.MODEL).append('\n');
                        final int apiLevel = android.os.Build.VERSION.SDK_INT;
                        if (apiLevel >= 31)
                        {
                            // The SoC fields exist only from API 31, hence the guard.
                            diag.append("SoC: ").append(android.os.Build.SOC_MANUFACTURER).append(' ')
                                .append(android.os.Build.SOC_MODEL).append('\n');
                        }
                        diag.append("Hardware: ").append(android.os.Build.HARDWARE).append('\n');
                        diag.append("Android: ").append(android.os.Build.VERSION.RELEASE)
                            .append(" (API ").append(apiLevel).append(")\n");
                        try
                        {
                            // A failure to resolve the format only drops this line.
                            diag.append("Format: ")
                                .append(ExportWorkerActivity.extensionFor(this.activity.exportPreference.getExportFormat()))
                                .append('\n');
                        }
                        catch (Throwable ignored) {}
                        if (this.activity.sourceFile != null) {
                            // The saved file is reported when present, otherwise the target
                            // folder.
                            diag.append("Saved: ").append(this.activity.sourceFile.toString()).append('\n');
                        }
                        else if (this.activity.destination != null) {
                            diag.append("Folder: ").append(this.activity.destination.toString()).append('\n');
                        }
                        try { diag.append("ML backend: ").append(NativeRenderer.mlGpuStatus()).append('\n'); } catch (Throwable ignored) {}
                        // The native probe is wrapped so a failure is reported in the log instead of crashing.
                        diag.append("\n--- OpenCL probe ---\n");
                        try { diag.append(NativeRenderer.probeOpenCL()).append('\n'); } catch (Throwable e) { diag.append("probe failed: ").append(e).append('\n'); }

                        diag.append("\n--- logcat (renderer / export) ---\n");
                        String logcatText;
                        try
                        {
                            // -d dumps the current buffer and exits, so readLine reaches end of
                            // stream; -v time adds timestamps.
                            java.lang.Process p = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
                            java.io.BufferedReader br = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream()));
                            String l; StringBuilder sb = new StringBuilder();
                            String[] keep = {"ml_denoise", "/renderer(", "/renderer-vk(", "/tflite(", "/nativerenderer(", "/export",
                                             "androidruntime", "system.err", "/libc(", "/debug(",
                                             "fatal signal", "fatal exception", "sigsegv", "sigabrt", "backtrace", "abort message"};
                            while ((l = br.readLine()) != null)
                            {
                                // Matching is case-insensitive against lowercase keys; the break
                                // appends a line once even when several keys match.
                                String lc = l.toLowerCase();
                                for (String k : keep) { if (lc.contains(k)) { sb.append(l).append('\n'); break; } }
                            }
                            br.close();
                            // Only the last 20000 characters are kept, so a 25000-character
                            // capture keeps substring(5000) behind a marker.
                            logcatText = sb.length() == 0 ? "(no matching logcat lines)" :
                                         (sb.length() > 20000 ? "...(truncated)...\n" + sb.substring(sb.length()-20000) : sb.toString());
                        }
                        catch (Throwable t) { logcatText = "logcat read failed: " + t; }
                        diag.append(logcatText);
                        final String diagnostic = diag.toString();

                        DialogBuilder builder = new DialogBuilder(this.activity.hostContext);
                        AlertParams builderParams = (AlertParams) builder.params;
                        builderParams.title = "Export log (debug)";
                        builderParams.message = diagnostic;
                        // Not cancelable, so leaving needs the OK button, whose listener gets the
                        // activity and code 2.
                        builderParams.cancelable = false;
                        builder.setPositiveButton(android.R.string.ok, new DialogActionListener(this.activity, 2));
                        // A null listener only makes the button exist; its real click listener is
                        // attached after show.
                        builder.setNeutralButton("Kopieren", null);

                        // Showing the dialog can still fail with a BadTokenException if the activity
                        // went away after the check above; fall back to the result viewer then.
                        android.app.AlertDialog diagDialog;
                        try
                        {
                            // show returns the dialog, which is needed to reach its message view
                            // and buttons.
                            diagDialog = builder.show();
                        }
                        catch (android.view.WindowManager.BadTokenException bte)
                        {
                            // Activity is gone — silently move on to the result viewer.
                            this.activity.openResultViewer();
                            break;
                        }
                        // The lookup may return null, so selectable text and the smaller font
                        // apply only when the view is found.
                        final TextView msgView = (TextView) diagDialog.findViewById(android.R.id.message);
                        if (msgView != null) { msgView.setTextIsSelectable(true); msgView.setTextSize(10); }
                        // Set on the shown button, this listener gets the diagnostic text and
                        // replaces the default dismiss on click, so copying leaves the log open.
                        diagDialog.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new ActionClickListener(this.activity, 1, diagnostic));
                        break;
                    }
                    else
                    {
                        // Normal release path: no error and not debuggable.
                        this.activity.openResultViewer();
                    }
                }
                else if (msg.what == 2)
                {
                    // Raised when the export target already exists; the export ends with this
                    // message instead of the result viewer.
                    DialogBuilder existsDialog = new DialogBuilder(this.activity.hostContext);
                    AlertParams existsParams = (AlertParams) existsDialog.params;
                    existsParams.cancelable = true;
                    // Both the cancel listener and the close button get this handler, not the
                    // activity, with their own codes.
                    existsParams.onCancelListener = new l_2(this, 2);
                    existsDialog.setNegativeButton(R.string.close, new DialogActionListener(this, 1));
                    existsDialog.setTitle(R.string.exportFileExists);
                    existsDialog.setMessage(R.string.exportFileExistsInfo);
                    existsDialog.show();
                    // The main progress dialog is dismissed after the notice is shown.
                    this.activity.progressDialog.dialog.dismiss();
                }
            }
            // Ends the export branch for every what, including codes that match no case and do
            // nothing.
            break;
        }
    }
}
