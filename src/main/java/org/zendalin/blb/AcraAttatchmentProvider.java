package org.zendalin.blb;

import a8.e_2;

import android.content.Context;
import android.net.Uri;

import i7.a_2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import l7.d_2;

public class AcraAttatchmentProvider implements a_2 {

    @Override
    public List a(Context context, d_2 config) {
        List files = new ArrayList();
        String bibleTextPath = context.getFilesDir().getPath() + "/databases/v4/bibleText.blb";
        String zipPath = context.getFilesDir().getPath() + "/zips/acraReportCollection.zip";
        try {
            // If the zips folder cannot be prepared, the report is sent with no attachments
            // instead of failing.
            e_2.l(new File(context.getFilesDir().getPath() + "/zips/"));
        } catch (IOException ignored) {
            return files;
        }
        ZipUtils.zip(bibleTextPath, zipPath);
        // This URI names the zip path built above and must change with it. It is added without
        // checking that the zip was written.
        files.add(Uri.parse("content://org.zendalin.blb.acra/files/zips/acraReportCollection.zip"));
        return files;
    }

}
