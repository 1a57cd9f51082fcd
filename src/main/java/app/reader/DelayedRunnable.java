/*
 * Runs a two-step action on a fragment. Mode 0 calls m0 on whatever thread runs it, then posts a
 * mode 1 copy to the main looper. That copy calls w0, so w0 always runs on the main thread after
 * m0 has returned.
 */
package app.reader;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.l_2;

public final class DelayedRunnable implements Runnable {
    public final int mode;
    public final l_2 fragment;

    public DelayedRunnable(l_2 fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                l_2 localFragment = fragment;
                localFragment.m0();
                // Continue with the second step on the main thread
                new Handler(Looper.getMainLooper()).post(new DelayedRunnable(localFragment, 1));
                break;
            }
            default: {
                fragment.w0();
                break;
            }
        }
    }
}
