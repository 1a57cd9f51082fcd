/*
 * Zips the bibleText database into one archive and returns a content URI to it as the attachment
 * list for a crash report.
 */
package org.zendalin.blb;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.acra.attachment.AttachmentUriProvider;
import org.acra.config.CoreConfiguration;
import org.apache.commons.io.FileUtils;

public class AcraAttatchmentProvider implements AttachmentUriProvider {

    @Override
    public List getAttachments(Context context, CoreConfiguration config) {
        List files = new ArrayList();
        String bibleTextPath = context.getFilesDir().getPath() + "/databases/v4/bibleText.blb";
        String zipPath = context.getFilesDir().getPath() + "/zips/acraReportCollection.zip";
        try {
            // If the zips folder cannot be created, the report goes out with an empty list and no
            // attachment.
            FileUtils.forceMkdir(new File(context.getFilesDir().getPath() + "/zips/"));
        } catch (IOException ignored) {
            return files;
        }
        ZipUtils.zip(bibleTextPath, zipPath);
        // The URI path mirrors zipPath relative to the files folder, so the two must change
        // together.
        files.add(Uri.parse("content://org.zendalin.blb.acra/files/zips/acraReportCollection.zip"));
        return files;
    }

}
