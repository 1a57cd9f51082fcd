/*
 * Shows a donation prompt screen with three choices: donate, remind later or dismiss. Opening the
 * screen first saves a reminder time one week ahead and sets the startup counter to 1. Each choice
 * then overwrites both preference keys, sets the counter to -1, logs an analytics event naming the
 * choice and closes the screen. Donate also opens the donation page in another app.
 */
package org.zendalin.blb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import databinding.SpringDonateBinding;

import app.prefs.PreferenceStore;

public class YECTA_2024_Spring extends Activity {

    private FirebaseAnalytics analytics;
    private PreferenceStore settings;


    /**
     * Set when the activity object is built, so "remind later" counts a week from the screen's
     * creation, not from the button press.
     */
    private long startTimeMillis = System.currentTimeMillis();
    /**
     * 1000*60*60*24*7 = 604,800,000 ms, one week; this int product stays below the int maximum
     * before it widens to long.
     */
    private long remindDelayMillis = 1000 * 60 * 60 * 24 * 7;


    public void openDonatePage() {
        Uri uri = Uri.parse("https://www.donations.example/appdonate.cfm?app=android");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Donate and dismiss store Long.MIN_VALUE + 1 here, where remind-later stores a future
        // timestamp.
        settings.putLong("YECTA_2024_Spring", Long.MIN_VALUE + 1);
        settings.putInt("YECTA_2024_Spring_Startup_Counter", -1);

        // Asks for the page to open in a separate task and document that leaves no history entry.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                // If the flagged intent finds no handler, it retries once with a plain view
                // intent.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException ignored) {
                // No app can open the link; the screen still closes below.
            }
        }

        final Bundle params = new Bundle();
        params.putString("SPRING_2024_DONATE", "DONATE_NOW");
        analytics.logEvent("YECTA_2024", params);

        finish();
    }

    public void dismissDonatePrompt() {
        settings.putLong("YECTA_2024_Spring", Long.MIN_VALUE + 1);
        settings.putInt("YECTA_2024_Spring_Startup_Counter", -1);

        final Bundle params = new Bundle();
        params.putString("SPRING_2024_DONATE", "DISMISS");
        analytics.logEvent("YECTA_2024", params);

        finish();
    }

    public void remindLater() {
        settings.putLong("YECTA_2024_Spring", startTimeMillis + remindDelayMillis);
        settings.putInt("YECTA_2024_Spring_Startup_Counter", -1);

        final Bundle params = new Bundle();
        params.putString("SPRING_2024_DONATE", "REMIND_LATER");
        analytics.logEvent("YECTA_2024", params);

        finish();
    }


    //OnCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        final SpringDonateBinding binding = SpringDonateBinding.inflate(getLayoutInflater());

        // The button handlers rely on these two fields, so they must be set before any listener
        // can fire.
        settings = new PreferenceStore(this);
        analytics = FirebaseAnalytics.getInstance(this);

        // Written before any button is pressed, so leaving the screen without choosing still keeps
        // the one-week reminder.
        settings.putLong("YECTA_2024_Spring", startTimeMillis + remindDelayMillis);
        settings.putInt("YECTA_2024_Spring_Startup_Counter", 1);


        //Donate button onClick Listener
        binding.donateButton.setOnClickListener(this::onDonateClicked);

        //RemindLater button onClick Listener
        binding.remindLaterButton.setOnClickListener(this::onRemindLaterClicked);

        //Dismiss button onClick Listener
        binding.dismissButton.setOnClickListener(this::onDismissClicked);



        setContentView(binding.getRoot());
    }

    @Override
    public void onResume() {
        super.onResume();

        final Bundle params = new Bundle();
        // Runs on every resume, so a screen view is logged each time the prompt returns to the
        // foreground.
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "YECTA_2024");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "YECTA_2024");
        analytics.logEvent("SCREEN_VIEW", params);
    }


    //Listeners
    private void onDonateClicked(View view) {
        openDonatePage();
    }

    private void onRemindLaterClicked(View view) {
        remindLater();
    }

    private void onDismissClicked(View view) {
        dismissDonatePrompt();
    }

}
