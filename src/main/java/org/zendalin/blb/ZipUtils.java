package org.zendalin.blb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs one file into a new zip archive.
 */
public final class ZipUtils {
    private ZipUtils() {
    }

    /** Writes a zip at dstZip holding srcFile under its own name; a failure leaves no usable zip. */
    public static void zip(String srcFile, String dstZip) {
        File source = new File(srcFile);
        try (InputStream in = new FileInputStream(source);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dstZip))) {
            out.putNextEntry(new ZipEntry(source.getName()));
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.closeEntry();
        } catch (IOException e) {
            new File(dstZip).delete();
        }
    }
}
