/*
 * Onboarding screen that shows the on_board_01 layout and wires its two buttons to
 * OnBoardClickListener instances told apart by an index. It also attaches an InsetsListener to the
 * root layout so window insets are delivered to it.
 */
package org.zendalin.blb;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.ViewCompat;

import app.listeners.InsetsListener;

import app.reader.OnBoardClickListener;

public class OnBoardMe extends Activity {
    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public static final int defaultValue = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.on_board_01);

        // Index 0 goes to the add button and 1 to the skip button; the listener receives this
        // activity with each.
        findViewById(R.id.addBibleNLT).setOnClickListener(new OnBoardClickListener(this, 0));
        findViewById(R.id.skipNLT).setOnClickListener(new OnBoardClickListener(this, 1));

        View bgament = findViewById(R.id.constraintLayout01);
        InsetsListener insetsListener = new InsetsListener(22);
        ViewCompat.setOnApplyWindowInsetsListener(bgament, insetsListener);

    }
}
