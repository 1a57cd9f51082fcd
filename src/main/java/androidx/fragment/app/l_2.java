package androidx.fragment.app;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.reader.DelayedRunnable;

/**
 * The app's background task (not part of AndroidX). n0 runs x0 on the calling thread, then m0 on
 * the task's own single-thread executor, then w0 on the main looper. A task can be started again
 * until B0 shuts its executor down.
 */
public abstract class l_2 {
    public final ExecutorService s = Executors.newSingleThreadExecutor();

    /** Every task passes 6, a kind the optimizer left; it changes nothing here. */
    public l_2(int kind) {
    }

    public abstract void x0();

    public abstract void m0();

    public abstract void w0();

    public final void n0() {
        x0();
        s.execute(new DelayedRunnable(this, 0));
    }

    public final void B0() {
        s.shutdown();
    }
}
