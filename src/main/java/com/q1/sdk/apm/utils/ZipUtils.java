/*
 * Writes a zip archive from a list of source paths, using add to walk directories recursively.
 */
package com.q1.sdk.apm.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * Zips the files and directories at srcPaths into zipPath. With keepDirStructure a directory keeps its tree
     * (empty ones included); without it, every file goes in flat under its own name.
     */
    public static void toZip(String[] srcPaths, String zipPath, boolean keepDirStructure) throws Exception {
        // try-with-resources closes the archive even when a source is missing or a read fails; the
        // exception still reaches the caller.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (String srcPath : srcPaths) {
                File src = new File(srcPath);
                if (!src.exists()) {
                    throw new IOException("no such file: " + srcPath);
                }
                add(zos, src, src.getName(), keepDirStructure);
            }
        }
    }

    private static void add(ZipOutputStream zos, File src, String name, boolean keepDirStructure) throws IOException {
        if (src.isFile()) {
            zos.putNextEntry(new ZipEntry(name));
            try (InputStream in = new FileInputStream(src)) {
                byte[] buf = new byte[8192];
                // read returns -1 at end of file, which ends the loop.
                for (int n; (n = in.read(buf)) > 0; ) {
                    zos.write(buf, 0, n);
                }
            }
            zos.closeEntry();
            return;
        }
        File[] children = src.listFiles();
        // A directory that cannot be listed returns null and is treated like an empty one.
        if (keepDirStructure && (children == null || children.length == 0)) {
            zos.putNextEntry(new ZipEntry(name + "/"));
            zos.closeEntry();
        }
        if (children != null) {
            for (File child : children) {
                // Example for logs holding a.txt and sub/b.txt: keeping the structure gives
                // logs/a.txt and logs/sub/b.txt, flat gives a.txt and b.txt. Flat names must
                // differ, because ZipOutputStream rejects a repeated entry name.
                add(zos, child, keepDirStructure ? name + "/" + child.getName() : child.getName(), keepDirStructure);
            }
        }
    }
}
