/*
 * Handles an uncaught exception by showing, on the activity's UI thread, a dialog titled with the
 * innermost cause's message, whose scrollable body is the full stack trace; pressing Exit ends the
 * process with status 1. The dialog work is posted with runOnUiThread, and when the handler itself
 * runs on the main thread it restarts that thread's looper so the posted work can still run.
 */
package app.call.ui;

import android.content.DialogInterface;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import androidx.appcompat.app.AppCompatActivity;

public class CrashHandler implements Thread.UncaughtExceptionHandler{

    public final AppCompatActivity activity;

    public CrashHandler(AppCompatActivity activity){
        this.activity = activity;
    }

    @Override
    public void uncaughtException(final Thread t, final Throwable throwable) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The title carries the message of the innermost cause.
                Throwable cause = throwable;
                // Walks down to the deepest cause; for an exception with no cause the loop does
                // not run, and its own message is used.
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                final String message = "Fatal error: " + cause.getMessage();
                StringWriter writer = new StringWriter();
                // The trace comes from the outer throwable, so unlike the title it lists every
                // chained cause.
                throwable.printStackTrace(new PrintWriter(writer));
                final String stack = writer.toString();
                TextView layout = new TextView(activity);
                layout.setText(stack);
                layout.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.F);

                ScrollView scrollView = new ScrollView(activity);
                scrollView.addView(layout);
                Log.e("CallActivity", message, throwable);
                DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The process stops right after the dialog is dismissed, with exit status
                        // 1.
                        System.exit(1);
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(message);
                builder.setView(scrollView);
                builder.setPositiveButton("Exit", exitListener);
                builder.show();
            }
        });
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The main message loop ended with the exception; run it again so the dialog appears.
            Looper.loop();
        }
    }
}
