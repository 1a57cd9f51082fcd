/*
 * Adds device conditions to the job that sends reports, taking each one from the object that
 * acraConfig yields for n_2, and provides a factory that builds this scheduler.
 */
package org.acra.scheduler;

import android.app.job.JobInfo;
import android.content.Context;
import android.os.Build;

import l7.a_2;
import l7.d_2;
import l7.n_2;

import org.acra.plugins.HasConfigPlugin;

import v7.b_2;

public final class AdvancedSenderScheduler extends b_2 {

    private final n_2 c;

    private AdvancedSenderScheduler(Context context, d_2 acraConfig) {
        super(context, acraConfig);
        c = (n_2) a_2.b(acraConfig, n_2.class);
    }


    @Override
    protected void c(JobInfo.Builder jobInfo) {
        jobInfo.setRequiredNetworkType(c.d());
        jobInfo.setRequiresCharging(c.b());
        jobInfo.setRequiresDeviceIdle(c.c());
        // A network type of 0, which is JobInfo.NETWORK_TYPE_NONE, counts as no constraint; any
        // other network type, or a charging or idle requirement, counts as one.
        boolean hasConstraint = c.d() != 0 || c.b() || c.c();

            // setRequiresBatteryNotLow exists only from API 26, so older devices skip that
            // condition.
            if (Build.VERSION.SDK_INT >= 26) {
                jobInfo.setRequiresBatteryNotLow(c.a());
                hasConstraint = hasConstraint || c.a();
            }

            // Without any constraint the job runs right away
            if(!hasConstraint)
            {
                jobInfo.setOverrideDeadline(0L);
            }
        }



    public static class Factory extends HasConfigPlugin implements SenderSchedulerFactory {
        public Factory() {
            super(n_2.class);
        }

        @Override
        public v7.d_2 create(Context context, d_2 config) {
            return new AdvancedSenderScheduler(context, config);
        }
    }
}
