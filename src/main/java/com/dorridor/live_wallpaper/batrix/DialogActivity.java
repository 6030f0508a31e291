/*
 * Hosts license prompts chosen by the integer extra msg_id. Value 3 dismisses the lock screen,
 * opens the store page and finishes. Values 1 and 2 show a non-cancelable alert, either for an
 * invalid license with a store button or for a failed check with a retry button. Dismissing that
 * alert finishes the activity. The alert buttons are tinted from the native glyph color.
 */
package com.dorridor.live_wallpaper.batrix;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import windowcompat.WindowApi29;

public class DialogActivity extends AppCompatActivity {



    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra reads as 0, which falls outside 1..3.
        final int errorMessage = this.getIntent().getIntExtra ("msg_id", 0);
        // Out-of-range values return before any content is set, and the activity is not finished
        // here.
        if (errorMessage < 1 || 3 < errorMessage)
            return;



        if (errorMessage == 3) {
            // From API 26 the keyguard is dismissed through KeyguardManager and the store opens
            // right away.
            if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                KeyguardManager km = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
                // A null callback means the result of the dismiss request is not observed.
                if (km != null)
                    km.requestDismissKeyguard(this, null);

                ElseEngineApplication.engineHelper.openStorePage();
                DialogActivity.this.finish();
            }
            else {
                // dismiss the keyguard on older versions
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                // open the store page after 0.5 s
                new Handler().postDelayed(new Runnable() {
                    // Inside the delayed task the activity finishes before the store page is
                    // requested, the reverse of the API 26+ branch.
                    public void run() {
                        DialogActivity.this.finish();
                        ElseEngineApplication.engineHelper.openStorePage();
                    }
                }, 500);
            }
        }
        else {
            // On API 29 and up the window and system bars are prepared before the layout is set.
            if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
                WindowApi29.prepareWindow(this.getWindow());
                WindowApi29.prepareBars(this.getWindow());
            }


            setContentView(R.layout.activity_dialog);

            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.license_verification);
            // Back presses and outside taps cannot close the alert; only a button dismisses it,
            // and the dismiss listener then finishes the activity.
            builder.setCancelable(false);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    DialogActivity.this.finish();
                }
            });
            if (errorMessage == 1) {
                builder.setMessage(R.string.license_not_valid);
                builder.setPositiveButton(R.string.yes_goto_store, new GoToStoreListener());
                // A null listener still closes the alert, which reaches the dismiss listener.
                builder.setNegativeButton(R.string.not_now, null);
            }
            else if (errorMessage == 2) {
                builder.setMessage(R.string.license_not_able_to_check);
                builder.setPositiveButton(R.string.retry, new RetryListener());
                builder.setNegativeButton(R.string.not_now, null);
            }
            final Dialog dialog = builder.create();


            int themeColor = ElseEngineApplication.nativeInterface.glyphColor;
            // Uses the same muted-tone formula as the About screen buttons: each channel is
            // divided by 3 and raised by 85, so 0..255 maps into 85..170.
            int buttonColor = Color.rgb(
                    Color.red(themeColor) / 3 + 85,
                    Color.green(themeColor) / 3 + 85,
                    Color.blue(themeColor) / 3 + 85);
            // The tinter is attached as a show listener, so it runs only once the dialog is
            // displayed and its buttons exist.
            dialog.setOnShowListener(new DialogButtonTinter(buttonColor));

            dialog.show();
        }
    }


}
