/*
 * About screen: onCreate sets up the toolbar with an up arrow, the version label, clickable link
 * texts, the preview surface and window-inset padding, and hides the rate button unless its
 * conditions hold. From onResume to onPause the activity is registered as a color listener, and
 * onColorChanged recolors the two buttons, the five help-pane borders and the link texts from the
 * theme color. onClick routes taps by view id to a mail composer, the store page or a web page,
 * and the toolbar menu offers a share action.
 */
package com.dorridor.live_wallpaper.batrix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

public class AboutActivity extends WallpaperPreviewActivity implements ElseEngineNativeInterface.ColorChangeListener {
    /**
     * Border width in pixels for the help panes; 0 means not yet computed, so it is derived on the
     * first color change and reused after that.
     */
    public int strokeWidth = 0;


    @Override
    public final void onColorChanged(int themeColor) {
        // Dividing each channel by 3 and adding 85 squeezes it into 85..170, a muted tone of the
        // theme color; e.g. pure red 255,0,0 becomes 170,85,85.
        int btnBgColor = Color.rgb(
                Color.red(themeColor) / 3 + 85,
                Color.green(themeColor) / 3 + 85,
                Color.blue(themeColor) / 3 + 85);
        int[] btnIDs = new int[]{R.id.contact_btn, R.id.rate_btn};
        for (int id : btnIDs) {
            ((Button)findViewById(id)).setBackgroundColor(btnBgColor);
        }

        // Halving each channel and adding 128 lifts it into 128..255, a light tint; e.g. 0,100,255
        // gives 128,178,255.
        int vpAccentColor = Color.rgb(
                Color.red(themeColor) / 2 + 128,
                Color.green(themeColor) / 2 + 128,
                Color.blue(themeColor) / 2 + 128);
        // One density-independent pixel rounded to the nearest whole pixel: density 2.75 gives
        // 2.75 + 0.5 = 3.25, truncated to 3.
        if (strokeWidth == 0)
            strokeWidth = (int) (getResources().getDisplayMetrics().density * 1.0f + 0.5f);
        int[] viewportIDs = new int[]{R.id.help_pane_1, R.id.help_pane_2, R.id.help_pane_3,
                R.id.help_pane_4, R.id.help_pane_5};
        for (int id : viewportIDs) {
            // Each pane's background must be a GradientDrawable, or the cast throws; setStroke
            // changes that drawable object rather than replacing it.
            GradientDrawable shape = (GradientDrawable) findViewById(id).getBackground();
            shape.setStroke(strokeWidth, vpAccentColor);
        }


        int[] textviewIDs = new int[]{R.id.privacy_policy_link_txt, R.id.libpng_link_txt,
                R.id.libjpeg_link_txt, R.id.material_icons_link_txt};
        for (int id : textviewIDs) {
            ((TextView)findViewById(id)).setLinkTextColor(vpAccentColor);
        }

        TextView privacyPolicyView = findViewById(R.id.privacy_policy_link_txt);
        privacyPolicyView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicyView.setHighlightColor(Color.TRANSPARENT);
    }



    /**
     * Handles taps on the contact, rate and Twitter buttons, told apart by view id; any other view
     * does nothing.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.contact_btn) {
            ElseEngineApplication application = (ElseEngineApplication) getApplication();
            String[] addresses = {getString(R.string.contact_email)};
            String subject = getString(R.string.contact_request);
            // ACTION_SENDTO with a bare mailto: URI limits the choice to mail apps, and the
            // address and subject travel as extras. NEW_TASK is set because the intent is started
            // from the application context, not from this activity.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, addresses);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            try {
                // If no app can handle the intent, the exception is swallowed and the tap has no
                // effect.
                application.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no app to send the mail with
            }
        } else if (v.getId() == R.id.rate_btn) {
            LicenseChecker.LicenseState licenseStatus = ElseEngineApplication.engineHelper.state;
            // Repeats the visibility test from onCreate, so a click does nothing unless the
            // installer is known, the license is VALID and the live wallpaper is active.
            if (ElseEngineApplication.installerKnown == false || licenseStatus != LicenseChecker.LicenseState.VALID || ((ElseEngineApplication) getApplication()).isLiveWallpaperActive() == false)
                return;
            ((ElseEngineApplication) getApplication()).openStorePage();
        } else if (v.getId() == R.id.twitter_btn) {
            ElseEngineApplication application = (ElseEngineApplication) getApplication();
            String url = getString(R.string.twitter_dorridor);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            try {
                application.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no app to open the page with
            }
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);
        // The up arrow's click arrives at onSupportNavigateUp below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LicenseChecker.LicenseState licenseStatus = ElseEngineApplication.engineHelper.state;
        // Rate button only shows with a known installer, a valid license and the live wallpaper active.
        if (ElseEngineApplication.installerKnown == false || licenseStatus != LicenseChecker.LicenseState.VALID || ((ElseEngineApplication) getApplication()).isLiveWallpaperActive() == false) {
            findViewById(R.id.rate_btn).setVisibility(View.GONE);
        }

        TextView versionTxt = findViewById(R.id.version_txt);
        // Prefixes the build's version name with a v.
        versionTxt.setText("v" + BuildConfig.VERSION_NAME);

        TextView privacyPolicyView = findViewById(R.id.privacy_policy_link_txt);
        // LinkMovementMethod makes the links inside this text clickable, and the transparent
        // highlight color hides the tap highlight.
        privacyPolicyView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicyView.setHighlightColor(Color.TRANSPARENT);

        TextView libpngLinkTxt = findViewById(R.id.libpng_link_txt);
        libpngLinkTxt.setMovementMethod(LinkMovementMethod.getInstance());
        libpngLinkTxt.setHighlightColor(Color.TRANSPARENT);

        TextView libjpegLinkTxt = findViewById(R.id.libjpeg_link_txt);
        libjpegLinkTxt.setMovementMethod(LinkMovementMethod.getInstance());
        libjpegLinkTxt.setHighlightColor(Color.TRANSPARENT);

        TextView materialIconLinkTxt = findViewById(R.id.material_icons_link_txt);
        materialIconLinkTxt.setMovementMethod(LinkMovementMethod.getInstance());
        materialIconLinkTxt.setHighlightColor(Color.TRANSPARENT);

        initPreviewSurface();

        // hand the original paddings of the main frame to the insets listener
        final View mainFrame = findViewById(R.id.main_frame);
        final int paddingLeft = mainFrame.getPaddingLeft();
        final int paddingTop = mainFrame.getPaddingTop();
        final int paddingRight = mainFrame.getPaddingRight();
        final int paddingBottom = mainFrame.getPaddingBottom();
        // The padding array is ordered left, top, right, bottom.
        ViewCompat.setOnApplyWindowInsetsListener(mainFrame, new BackgroundDialogListener(mainFrame,
                new int[]{paddingLeft, paddingTop, paddingRight, paddingBottom}));
    }




    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the toolbar menu; returning true lets it be shown.
        getMenuInflater().inflate(R.menu.about_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The share item is handled and consumed here; every other item falls through to the
        // superclass.
        if (item.getItemId() == R.id.action_share) {
            ((ElseEngineApplication) getApplication()).shareApp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public final void onPause() {
        // Removes this activity directly from the native interface's listener list, undoing the
        // registration made in onResume.
        ElseEngineApplication.nativeInterface.colorListeners.remove(this);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registers after super.onResume, so the activity sits in the listener list only until the
        // matching onPause.
        ElseEngineApplication.nativeInterface.addColorChangeListener(this);
    }





    @Override
    public final boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button; true marks the navigation as
        // handled.
        this.onBackPressed();
        return true;
    }
}
