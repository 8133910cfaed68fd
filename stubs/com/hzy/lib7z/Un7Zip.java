// Stand-in for AndroidUn7zip (com.hzy.lib7z, a JNI library), which is not served. It extracts
// 7z archives with Apache Commons Compress (LZMA through org.tukaani:xz).
package com.hzy.lib7z;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Un7Zip {

    /** Extracts every entry of the archive at filePath into outPath; false on any failure. */
    public static boolean extract7z(String filePath, String outPath) {
        File outDir = new File(outPath);
        try (SevenZFile archive = new SevenZFile(new File(filePath))) {
            String root = outDir.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            SevenZArchiveEntry entry;
            while ((entry = archive.getNextEntry()) != null) {
                File target = new File(outDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    while ((n = archive.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
