package com.google.android.gms.internal.measurement;

import android.view.View;

/**
 * The app's find-view helper (not part of play-services): the child view of v with the given id,
 * or null.
 */
public final class c4_2 {
    private c4_2() {
    }

    public static <T extends View> T w(View v, int id) {
        return v.findViewById(id);
    }
}
