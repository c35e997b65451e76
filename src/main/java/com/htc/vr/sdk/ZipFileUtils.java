/*
 * Builds fileMap eagerly in the constructor: each non-directory entry is read in 8192-byte chunks
 * into its own byte array under its entry name, and the zip stream is closed when reading ends or
 * fails.
 */
package com.htc.vr.sdk;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads every file of a zip stream into memory, keyed by entry name. Directories are skipped.
 */
public class ZipFileUtils {

    /**
     * A repeated entry name keeps the last entry's bytes.
     */
    public HashMap<String, byte[]> fileMap = new HashMap<String, byte[]>();

    public ZipFileUtils(FileInputStream fs) throws IOException {
        ZipInputStream zis = new ZipInputStream(fs);
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int n;
                while ((n = zis.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                fileMap.put(entry.getName(), out.toByteArray());
            }
        } finally {
            // Closing the ZipInputStream also closes the FileInputStream passed in.
            zis.close();
        }
    }
}
