package org.zendalin.blb;

import android.app.Application;
import android.content.Context;

import h7.a_2;
import h7.c_2;

import l7.e_2;
import l7.i_2;

import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;

public class BLBAcraApplication extends Application {

    public static void logEvent(String eventName) {
        a_2.b().a("Event at " + System.currentTimeMillis(), eventName);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // ACRA is set up in attachBaseContext rather than onCreate, so crashes later in startup,
        // including onCreate, are reported.
        a_2.d(this, new e_2()
                .L(c_2.class)
                .N(StringFormat.JSON)
                .K(AcraAttatchmentProvider.class)
                .M(new i_2()
                        .B("https://reports.example/apk/")
                        .z(HttpSender.Method.POST)
                        .x(5000)
                        .A(20000)
                        .y(false)
                        .w(false)
                        .c()
                )
                .O(true),
                true
        );
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The SQLCipher native library has to be loaded before any encrypted database is opened.
        System.loadLibrary("sqlcipher");

    }


}
