package org.zendalin.blb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import databinding.ActivityYectaBinding;

import app.prefs.PreferenceStore;

public class YECTA_2023_Spring extends Activity {

    private com.google.firebase.analytics.FirebaseAnalytics analytics;
    private PreferenceStore prefs;

    /**
     * Fires when the YECTA Donate button hit
     */
    private void onDonateClicked(View v)
    {
        openDonatePage();
    }

    /**
     * Fires when the YECTA Remind Later button hit
     */
    private void onRemindClicked(View v)
    {
        remindLater();
    }

    /**
     * Fires when the YECTA Dismiss button hit
     */
    private void onDismissClicked(View v)
    {
        dismiss();
    }


    /**
     * Launched when the user taps Donate, this method registers the user as having performed the donate action stopping
     * the display of this dialog in the future
     */
    public void openDonatePage(){

        Uri uri = Uri.parse("https://www.example/appdonate.cfm?app=android");
        Intent myAppDonateIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Donate and dismiss store the same values: -Long.MAX_VALUE and a counter of -1. Remind
        // later stores a time one week ahead instead.
        prefs.putLong("YECTA_2023_Spring", -Long.MAX_VALUE);
        prefs.putInt("YECTA_2023_Spring_Startup_Counter", -1);
        // The page opens as a separate document that is not kept in history. If no activity
        // accepts these flags, a plain intent is tried, and if that also fails the page is not shown.
        myAppDonateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try{
            startActivity(myAppDonateIntent);
        }catch(ActivityNotFoundException ex){
            myAppDonateIntent = new Intent(Intent.ACTION_VIEW, uri);
            try{
                startActivity(myAppDonateIntent);
            }catch(ActivityNotFoundException ignored){
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("SPRING_2023_DONATE", "DONATE_NOW");
        analytics.logEvent("YECTA_2023", bundle);

        finish();
    }

    /**
     * Used to register this YECTA as rejected
     */
    public void dismiss(){

        prefs.putLong("YECTA_2023_Spring", -Long.MAX_VALUE);
        prefs.putInt("YECTA_2023_Spring_Startup_Counter", -1);

        Bundle bundle = new Bundle();
        bundle.putString("SPRING_2023_DONATE", "DISMISS");
        analytics.logEvent("YECTA_2023", bundle);

        finish();

    }

    /**
     * Launched when the user taps REMIND ME LATER
     */
    public void remindLater(){

        long currentTime = System.currentTimeMillis();
        // 604800000 ms is 7 × 24 × 60 × 60 × 1000, one week from now.
        prefs.putLong("YECTA_2023_Spring", currentTime + 604800000);
        prefs.putInt("YECTA_2023_Spring_Startup_Counter", -1);

        Bundle bundle = new Bundle();
        bundle.putString("SPRING_2023_DONATE", "REMIND_LATER");
        analytics.logEvent("YECTA_2023", bundle);

        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityYectaBinding binding = ActivityYectaBinding.inflate(getLayoutInflater());
        prefs = new PreferenceStore(this);
        analytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(YECTA_2023_Spring.this);

        long currentTime = System.currentTimeMillis();
        // Just showing the screen stores a time one week ahead and a counter of 1. Leaving without
        // tapping any button keeps those values.
        prefs.putLong("YECTA_2023_Spring", currentTime + 604800000);
        prefs.putInt("YECTA_2023_Spring_Startup_Counter", 1);

        binding.donateButton.setOnClickListener(this::onDonateClicked);
        binding.remindButton.setOnClickListener(this::onRemindClicked);
        binding.dismissButton.setOnClickListener(this::onDismissClicked);

        setContentView(binding.getRoot());
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is logged on every resume, so coming back to the screen is counted again.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "YECTA_2023");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "YECTA_2023");
        analytics.logEvent("SCREEN_VIEW", bundle);
    }

}
