package org.zendalin.blb;

import android.app.Activity;
import android.os.Bundle;

import app.reader.ActionClickListener;

/**
 * The splash screen shown again from the About page; a tap anywhere closes it.
 */
public class SplashMe extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        findViewById(android.R.id.content).setOnClickListener(new ActionClickListener(1, this));
    }
}
